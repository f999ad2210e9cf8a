/*
 * Binds the green screen panel's layout: a LinearLayout root holding an effects list, an
 * empty-state text, a permission button, a gallery picker text and a snackbar anchor. inflate
 * builds the view tree and passes its root to bind, which casts it and lets the private
 * constructor look each child up once by id. After that, callers reach the views through the
 * public fields instead of searching again.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fenriro.sdk.cameraui.R;

/**
 * View binding of fragment_green_screen.
 */
public final class FragmentGreenScreenBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView greenScreenEffectsView;

    @NonNull
    public final TextView greenScreenEmptyTextView;

    @NonNull
    public final Button greenScreenPermissionButton;

    @NonNull
    public final TextView greenScreenSelectFromGalleryView;

    @NonNull
    public final View snackbarAnchor;

    private FragmentGreenScreenBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        this.greenScreenEffectsView = rootView.findViewById(R.id.greenScreenEffectsView);
        this.greenScreenEmptyTextView = rootView.findViewById(R.id.greenScreenEmptyTextView);
        this.greenScreenPermissionButton = rootView.findViewById(R.id.greenScreenPermissionButton);
        this.greenScreenSelectFromGalleryView = rootView.findViewById(R.id.greenScreenSelectFromGalleryView);
        this.snackbarAnchor = rootView.findViewById(R.id.snackbarAnchor);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentGreenScreenBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used here only to give the new root its layout params. Attaching is a separate
        // addView call, so attachToParent true needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_green_screen, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentGreenScreenBinding bind(@NonNull View rootView) {
        // A root that is not a LinearLayout makes this cast throw ClassCastException.
        return new FragmentGreenScreenBinding((LinearLayout) rootView);
    }
}
