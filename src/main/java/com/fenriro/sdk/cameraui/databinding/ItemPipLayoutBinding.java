/*
 * Binds one row of the PiP layout list: a LinearLayout holding an image of the layout and a
 * description text. inflate creates a row and passes it to bind, and the constructor finds the two
 * children by id.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.PipLayoutImageView;

/**
 * View binding of item_pip_layout.
 */
public final class ItemPipLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final LinearLayout pipLayoutSettingParent;

    @NonNull
    public final PipLayoutImageView pipLayoutSettingImage;

    @NonNull
    public final TextView pipLayoutSettingDescription;

    private ItemPipLayoutBinding(@NonNull LinearLayout rootView) {
        this.rootView = rootView;
        // pipLayoutSettingParent is the root itself, not a lookup. It and getRoot return the same
        // LinearLayout object.
        this.pipLayoutSettingParent = rootView;
        this.pipLayoutSettingImage = rootView.findViewById(R.id.pipLayoutSettingImage);
        this.pipLayoutSettingDescription = rootView.findViewById(R.id.pipLayoutSettingDescription);
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemPipLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent is used for layout params only; addView attaches the row when asked.
        View root = inflater.inflate(R.layout.item_pip_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemPipLayoutBinding bind(@NonNull View rootView) {
        // Views given to bind must have a LinearLayout root.
        return new ItemPipLayoutBinding((LinearLayout) rootView);
    }
}
