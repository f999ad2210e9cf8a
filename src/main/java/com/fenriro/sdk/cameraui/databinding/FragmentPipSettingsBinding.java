/*
 * Binds the PiP settings layout: a LinearLayout root and the two RecyclerViews it holds. inflate
 * builds the tree and passes its root to bind, and the private constructor looks both lists up
 * once by id.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fenriro.sdk.cameraui.R;

/**
 * View binding of fragment_pip_settings.
 */
public final class FragmentPipSettingsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView pipSettingActionsRecyclerView;

    @NonNull
    public final RecyclerView pipSettingLayoutRecyclerView;

    private FragmentPipSettingsBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // Each lookup searches the root's subtree by id, so these fields hold real views only
        // while the layout keeps both ids.
        this.pipSettingActionsRecyclerView = rootView.findViewById(R.id.pipSettingActionsRecyclerView);
        this.pipSettingLayoutRecyclerView = rootView.findViewById(R.id.pipSettingLayoutRecyclerView);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentPipSettingsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent supplies layout params only. Attaching is a later addView, so attachToParent true
        // needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_pip_settings, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentPipSettingsBinding bind(@NonNull View rootView) {
        return new FragmentPipSettingsBinding((LinearLayout) rootView);
    }
}
