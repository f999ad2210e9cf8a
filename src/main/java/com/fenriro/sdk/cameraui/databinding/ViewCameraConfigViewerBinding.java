/*
 * Binds the camera config viewer: a FrameLayout holding a text view and a close image. inflate
 * builds it and hands the root to bind, and the constructor keeps the root and finds the two
 * children by id.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.fenriro.sdk.cameraui.R;

/**
 * View binding of view_camera_config_viewer.
 */
public final class ViewCameraConfigViewerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final FrameLayout cameraConfigViewerParentView;

    @NonNull
    public final TextView cameraConfigViewerText;

    @NonNull
    public final ImageView cameraConfigViewerCloseView;

    private ViewCameraConfigViewerBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // The parent view is the root itself, so cameraConfigViewerParentView and getRoot return
        // one object. Changing its visibility changes the whole viewer.
        this.cameraConfigViewerParentView = rootView;
        this.cameraConfigViewerText = rootView.findViewById(R.id.cameraConfigViewerText);
        this.cameraConfigViewerCloseView = rootView.findViewById(R.id.cameraConfigViewerCloseView);
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ViewCameraConfigViewerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Attaching is a separate addView, so asking for it with a null parent throws.
        View root = inflater.inflate(R.layout.view_camera_config_viewer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ViewCameraConfigViewerBinding bind(@NonNull View rootView) {
        // Throws ClassCastException unless the root is a FrameLayout.
        return new ViewCameraConfigViewerBinding((FrameLayout) rootView);
    }
}
