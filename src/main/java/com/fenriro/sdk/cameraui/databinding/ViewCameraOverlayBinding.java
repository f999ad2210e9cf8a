/*
 * Binds the camera overlay, whose views are merged straight into a ViewGroup the caller owns.
 * inflate merges the layout into that parent and then binds the parent. bind alone serves a parent
 * whose views are already merged. The constructor looks up all thirty-eight views once by id and
 * keeps them in public fields: top-bar buttons, the back view, music controls, fps and exposure
 * labels, the speed picker, the effects list with its intensity slider, the recording timeline,
 * the mode tabs and the bottom buttons.
 */
package com.fenriro.sdk.cameraui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import com.fenriro.sdk.cameraui.R;
import com.fenriro.sdk.cameraui.ui.widget.CameraGesturesView;
import com.fenriro.sdk.cameraui.ui.widget.ItemPickerView;
import com.fenriro.sdk.cameraui.ui.widget.TimeLineRecorderView;
import com.fenriro.sdk.core.ui.widget.TitledImageView;
import com.google.android.material.tabs.TabLayout;

/**
 * View binding of view_camera_overlay, a merge layout: the parent passed to inflate becomes the root.
 */
public final class ViewCameraOverlayBinding implements ViewBinding {
    /**
     * This is the caller's ViewGroup, not a view this binding made, and it may hold other children
     * besides the merged ones.
     */
    @NonNull
    private final ViewGroup rootView;

    @NonNull
    public final CameraGesturesView cameraGesturesView;

    @NonNull
    public final LinearLayout cameraOverlayTopRightIconsContainer;

    @NonNull
    public final ImageView cameraOverlaySwitchBtn;

    @NonNull
    public final ImageView cameraOverlayFlashlightBtn;

    @NonNull
    public final ImageView cameraOverlayMuteMicBtn;

    @NonNull
    public final ImageView cameraOverlaySpeedBtn;

    @NonNull
    public final ImageView cameraOverlayTimerBtn;

    @NonNull
    public final ImageView cameraOverlayBeautyBtn;

    @NonNull
    public final ImageView cameraOverlayColorEffectsBtn;

    @NonNull
    public final ImageView cameraOverlayMasksBtn;

    @NonNull
    public final ImageView cameraOverlayGreenScreenBtn;

    @NonNull
    public final ImageView cameraOverlayPipBtn;

    @NonNull
    public final ImageView cameraOverlayDebugBtn;

    @NonNull
    public final TitledImageView cameraOverlayBackView;

    @NonNull
    public final LinearLayout cameraOverlayMusicTopBtnBackground;

    @NonNull
    public final TextView cameraOverlayMusicTopBtn;

    @NonNull
    public final ImageView cameraOverlayMusicDeleteBtn;

    @NonNull
    public final TextView cameraOverlayRemainingTime;

    @NonNull
    public final TextView cameraOverlayCameraFpsView;

    @NonNull
    public final TextView cameraOverlayRenderFpsView;

    @NonNull
    public final TextView cameraOverlayExposureInfo;

    @NonNull
    public final LinearLayout cameraOverlaySpeedPickerParentView;

    @NonNull
    public final ItemPickerView cameraOverlaySpeedPickerView;

    @NonNull
    public final TextView cameraOverlayTimerContainer;

    @NonNull
    public final LinearLayout cameraEffectsParentView;

    @NonNull
    public final TextView cameraEffectsLabel;

    @NonNull
    public final RecyclerView cameraEffectsRv;

    @NonNull
    public final LinearLayout intensityContainer;

    @NonNull
    public final SeekBar intensitySeekBar;

    @NonNull
    public final TextView intensityValue;

    @NonNull
    public final TimeLineRecorderView cameraOverlayTimeLineRecorderView;

    @NonNull
    public final TabLayout recordModeTabLayout;

    @NonNull
    public final ImageView cameraOverlayGalleryBtn;

    @NonNull
    public final ImageView cameraOverlayDeleteLastBtn;

    @NonNull
    public final TextView timeIntervalBtn;

    @NonNull
    public final View cameraOverlayRecordButtonContainer;

    @NonNull
    public final TextView cameraOverlayNextBtn;

    /**
     * Typed only as View, so code needing its children has to cast or bind it separately.
     */
    @NonNull
    public final View viewCameraConfigViewer;

    private ViewCameraOverlayBinding(@NonNull ViewGroup rootView) {
        this.rootView = rootView;
        // Lookups run over the whole parent's subtree. If the parent holds another view with one
        // of these ids, the field gets whichever match the search reaches first.
        this.cameraGesturesView = rootView.findViewById(R.id.cameraGesturesView);
        this.cameraOverlayTopRightIconsContainer = rootView.findViewById(R.id.cameraOverlayTopRightIconsContainer);
        // Each lookup is independent of the others, so their order here does not matter.
        this.cameraOverlaySwitchBtn = rootView.findViewById(R.id.cameraOverlaySwitchBtn);
        this.cameraOverlayFlashlightBtn = rootView.findViewById(R.id.cameraOverlayFlashlightBtn);
        this.cameraOverlayMuteMicBtn = rootView.findViewById(R.id.cameraOverlayMuteMicBtn);
        this.cameraOverlaySpeedBtn = rootView.findViewById(R.id.cameraOverlaySpeedBtn);
        this.cameraOverlayTimerBtn = rootView.findViewById(R.id.cameraOverlayTimerBtn);
        this.cameraOverlayBeautyBtn = rootView.findViewById(R.id.cameraOverlayBeautyBtn);
        this.cameraOverlayColorEffectsBtn = rootView.findViewById(R.id.cameraOverlayColorEffectsBtn);
        this.cameraOverlayMasksBtn = rootView.findViewById(R.id.cameraOverlayMasksBtn);
        this.cameraOverlayGreenScreenBtn = rootView.findViewById(R.id.cameraOverlayGreenScreenBtn);
        this.cameraOverlayPipBtn = rootView.findViewById(R.id.cameraOverlayPipBtn);
        this.cameraOverlayDebugBtn = rootView.findViewById(R.id.cameraOverlayDebugBtn);
        this.cameraOverlayBackView = rootView.findViewById(R.id.cameraOverlayBackView);
        this.cameraOverlayMusicTopBtnBackground = rootView.findViewById(R.id.cameraOverlayMusicTopBtnBackground);
        this.cameraOverlayMusicTopBtn = rootView.findViewById(R.id.cameraOverlayMusicTopBtn);
        this.cameraOverlayMusicDeleteBtn = rootView.findViewById(R.id.cameraOverlayMusicDeleteBtn);
        this.cameraOverlayRemainingTime = rootView.findViewById(R.id.cameraOverlayRemainingTime);
        this.cameraOverlayCameraFpsView = rootView.findViewById(R.id.cameraOverlayCameraFpsView);
        this.cameraOverlayRenderFpsView = rootView.findViewById(R.id.cameraOverlayRenderFpsView);
        this.cameraOverlayExposureInfo = rootView.findViewById(R.id.cameraOverlayExposureInfo);
        this.cameraOverlaySpeedPickerParentView = rootView.findViewById(R.id.cameraOverlaySpeedPickerParentView);
        this.cameraOverlaySpeedPickerView = rootView.findViewById(R.id.cameraOverlaySpeedPickerView);
        this.cameraOverlayTimerContainer = rootView.findViewById(R.id.cameraOverlayTimerContainer);
        this.cameraEffectsParentView = rootView.findViewById(R.id.cameraEffectsParentView);
        this.cameraEffectsLabel = rootView.findViewById(R.id.cameraEffectsLabel);
        this.cameraEffectsRv = rootView.findViewById(R.id.cameraEffectsRv);
        this.intensityContainer = rootView.findViewById(R.id.intensityContainer);
        this.intensitySeekBar = rootView.findViewById(R.id.intensitySeekBar);
        this.intensityValue = rootView.findViewById(R.id.intensityValue);
        this.cameraOverlayTimeLineRecorderView = rootView.findViewById(R.id.cameraOverlayTimeLineRecorderView);
        this.recordModeTabLayout = rootView.findViewById(R.id.recordModeTabLayout);
        this.cameraOverlayGalleryBtn = rootView.findViewById(R.id.cameraOverlayGalleryBtn);
        this.cameraOverlayDeleteLastBtn = rootView.findViewById(R.id.cameraOverlayDeleteLastBtn);
        this.timeIntervalBtn = rootView.findViewById(R.id.timeIntervalBtn);
        this.cameraOverlayRecordButtonContainer = rootView.findViewById(R.id.cameraOverlayRecordButtonContainer);
        this.cameraOverlayNextBtn = rootView.findViewById(R.id.cameraOverlayNextBtn);
        // No field is looked up again after the constructor, so views added to the parent later
        // are not picked up.
        this.viewCameraConfigViewer = rootView.findViewById(R.id.viewCameraConfigViewer);
    }

    @Override
    @NonNull
    public ViewGroup getRoot() {
        // getRoot hands back the caller's parent, so detaching this root detaches every other
        // child that parent holds as well.
        return rootView;
    }

    /**
     * There is no attachToParent flag and parent is required. A merge layout can only be inflated
     * into a parent, and the two-argument inflate always attaches when given one.
     */
    @NonNull
    public static ViewCameraOverlayBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // The returned view, which is the parent itself, is dropped; bind receives the same
        // parent.
        inflater.inflate(R.layout.view_camera_overlay, parent);
        return bind(parent);
    }

    /**
     * bind does no inflating. The view passed must already contain the merged children, or the
     * lookups find nothing and the fields hold null.
     */
    @NonNull
    public static ViewCameraOverlayBinding bind(@NonNull View rootView) {
        // Any View that is not a ViewGroup throws ClassCastException here.
        return new ViewCameraOverlayBinding((ViewGroup) rootView);
    }
}
