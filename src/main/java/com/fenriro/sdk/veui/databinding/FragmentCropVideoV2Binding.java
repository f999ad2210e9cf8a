/*
 * Binds a crop screen on a LinearLayout root holding a RecyclerView of aspects and a nested
 * actions bar. bind finds the list and then the bar, and only at construction turns the bar view
 * into an EditV2BottomActionsBinding. Any absent id ends in a NullPointerException naming it.
 */
package com.fenriro.sdk.veui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.fenriro.sdk.veui.R;

/** Holds the views of fragment_crop_video_v2: the aspects list and the bottom actions. */
public final class FragmentCropVideoV2Binding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView aspectsRv;

    @NonNull
    public final EditV2BottomActionsBinding bottomActionsView;

    /**
     * Private, so instances come only from bind after both lookups have passed.
     */
    private FragmentCropVideoV2Binding(@NonNull LinearLayout rootView, @NonNull RecyclerView aspectsRv,
            @NonNull EditV2BottomActionsBinding bottomActionsView) {
        this.rootView = rootView;
        this.aspectsRv = aspectsRv;
        this.bottomActionsView = bottomActionsView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCropVideoV2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The inflated root is returned because attachToRoot is false. A true attachToParent adds
        // it through addView and needs a non-null parent.
        View root = inflater.inflate(R.layout.fragment_crop_video_v2, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCropVideoV2Binding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // If aspectsRv is missing, the break happens with id still R.id.aspectsRv, and the bar
            // is never searched.
            id = R.id.aspectsRv;
            RecyclerView aspectsRv = ViewBindings.findChildViewById(rootView, id);
            if (aspectsRv == null) {
                break missingId;
            }

            id = R.id.bottomActionsView;
            View bottomActionsView = ViewBindings.findChildViewById(rootView, id);
            if (bottomActionsView == null) {
                break missingId;
            }

            // Binding the bar here means its inner views are checked last, after the aspects list
            // is known to exist.
            return new FragmentCropVideoV2Binding((LinearLayout) rootView, aspectsRv,
                    EditV2BottomActionsBinding.bind(bottomActionsView));
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
