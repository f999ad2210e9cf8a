/*
 * Binds the fragment_camera layout to typed fields, so callers reach its preview surface, overlay
 * and wait view without looking them up again. inflate inflates without attaching, adds the root
 * to the parent only when asked, then binds. bind casts the root to ConstraintLayout, so a root of
 * another type fails with a ClassCastException.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.CameraOverlayView;
import com.fenriro.sdk.cameraui.ui.widget.CameraWaitView;

/**
 * View binding of fragment_camera.
 */
public final class FragmentCameraBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ConstraintLayout cameraParentView;

    @NonNull
    public final SurfaceView surfaceView;

    @NonNull
    public final CameraOverlayView cameraOverlayView;

    @NonNull
    public final CameraWaitView cameraWaitDialog;

    private FragmentCameraBinding(@NonNull ConstraintLayout rootView) {
        this.rootView = rootView;
        // The root doubles as cameraParentView, so both fields refer to the same layout.
        this.cameraParentView = rootView;
        // findViewById returns null for an id the layout lacks, so these @NonNull fields hold only
        // when all three ids are present.
        this.surfaceView = rootView.findViewById(R.id.surfaceView);
        this.cameraOverlayView = rootView.findViewById(R.id.cameraOverlayView);
        this.cameraWaitDialog = rootView.findViewById(R.id.cameraWaitDialog);
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentCameraBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.fragment_camera, parent, false);
        if (attachToParent) {
            // When attachToParent is true, parent must be non-null.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentCameraBinding bind(@NonNull View rootView) {
        return new FragmentCameraBinding((ConstraintLayout) rootView);
    }
}
