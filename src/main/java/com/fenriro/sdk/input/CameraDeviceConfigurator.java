/*
 * Holds the pending camera settings with defaults, and each setter returns this so calls can be
 * chained. Nothing reaches the camera until commit, which subclasses implement. Lens and zoom
 * setters also reset related values: a lens switch clears zoom and torch, and each zoom setter
 * resets the other zoom form so only one is ever non-default.
 */
package com.fenriro.sdk.input;

import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class CameraDeviceConfigurator {
    /**
     * The returned value must be 0, 90, 180 or 270; any other value makes frame data conversion in
     * CameraDevice throw.
     */
    public interface IFrameRotationProviderCallback {
        /**
         * Receives the default frame rotation from CameraX and returns it changed or unchanged.
         *
         * @return total frame rotation in degrees: [0, 90, 180, 270]
         */
        int onFrameRotation(int rotationDegree);
    }

    public enum FlashMode {OFF, ON, AUTO}

    public enum LensSelector {FRONT, BACK}

    /**
     * Sizes are written landscape, width by height; CameraDevice swaps them when the display is in
     * portrait.
     */
    public final static Size SD_CAPTURE_SIZE = new Size(640, 480);
    public final static Size HD_CAPTURE_SIZE = new Size(1280, 720);
    public final static Size FHD_CAPTURE_SIZE = new Size(1920, 1080);
    public final static Size QHD_CAPTURE_SIZE = new Size(2560, 1440);
    public final static Size DEFAULT_VIDEO_CAPTURE_SIZE = HD_CAPTURE_SIZE;
    public final static Size DEFAULT_IMAGE_CAPTURE_SIZE = QHD_CAPTURE_SIZE;

    /**
     * Zero also works as an "unset" marker: while linear zoom equals it, CameraDevice applies the
     * zoom ratio instead.
     */
    public final static float DEFAULT_LINEAR_ZOOM = 0.0f;
    public final static float DEFAULT_ZOOM_RATIO = 1.0f;
    public final static boolean DEAULT_TORCH_ENABLED = false;

    public final static LensSelector DEFAULT_LENS = LensSelector.FRONT;
    public final static FlashMode DEFAULT_FLASH_MODE = FlashMode.OFF;

    @NonNull
    protected Size mVideoCaptureSize = DEFAULT_VIDEO_CAPTURE_SIZE;
    @NonNull
    protected Size mImageCaptureSize = DEFAULT_IMAGE_CAPTURE_SIZE;
    @NonNull
    protected LensSelector mLens = DEFAULT_LENS;
    protected IFrameRotationProviderCallback mFrameRotationProviderCallback = null;
    /**
     * mLens is initialised first, so this starts true because the default lens is FRONT.
     */
    protected boolean mIsMirroringEnabled = mLens == LensSelector.FRONT;
    protected boolean mTorchEnabled = DEAULT_TORCH_ENABLED;
    protected float mLinearZoom = DEFAULT_LINEAR_ZOOM;
    protected float mZoomRatio = DEFAULT_ZOOM_RATIO;
    @NonNull
    protected FlashMode mFlashMode = DEFAULT_FLASH_MODE;

    /**
     * Mirroring by default is enabled for front camera and disabled for back camera.
     *
     * @see CameraDeviceConfigurator#setLens(LensSelector, boolean) to set custom mirroring settings.
     */
    public CameraDeviceConfigurator setLens(@NonNull LensSelector lens) {
        // Mirroring follows the lens: true for FRONT, false for BACK.
        return setLens(lens, lens == LensSelector.FRONT);
    }

    /**
     * Resets some camera setting if lens was changed:
     * Zoom ratio to 1.0f
     * Zoom linear to 0.0f
     * Torch to off state
     *
     * @param isMirroringEnabled - enables image mirroring (flip copy) for current lens.
     */
    public CameraDeviceConfigurator setLens(@NonNull LensSelector lens, boolean isMirroringEnabled) {
        // Zoom and torch are reset only when the lens really changes; the mirroring flag is always
        // overwritten.
        if (mLens != lens) {
            mZoomRatio = DEFAULT_ZOOM_RATIO;
            mLinearZoom = DEFAULT_LINEAR_ZOOM;
            mTorchEnabled = DEAULT_TORCH_ENABLED;
        }
        mLens = lens;
        mIsMirroringEnabled = isMirroringEnabled;
        return this;
    }

    public CameraDeviceConfigurator setVideoCaptureSize(@NonNull Size videoCaptureSize) {
        mVideoCaptureSize = videoCaptureSize;
        return this;
    }

    public CameraDeviceConfigurator setImageCaptureSize(@NonNull Size imageCaptureSize) {
        mImageCaptureSize = imageCaptureSize;
        return this;
    }

    public CameraDeviceConfigurator setFrameRotationProviderCallback(@Nullable IFrameRotationProviderCallback frameRotationProviderCallback) {
        mFrameRotationProviderCallback = frameRotationProviderCallback;
        return this;
    }

    public CameraDeviceConfigurator setLinearZoom(float linearZoom) {
        mLinearZoom = linearZoom;
        // Resets the ratio so CameraDevice picks the linear value; setting linear zoom back to 0.0
        // leaves ratio 1.0 in effect.
        mZoomRatio = DEFAULT_ZOOM_RATIO;
        return this;
    }

    public CameraDeviceConfigurator setZoomRatio(float zoomRatio) {
        // Resets linear zoom to its unset value so CameraDevice applies this ratio.
        mLinearZoom = DEFAULT_LINEAR_ZOOM;
        mZoomRatio = zoomRatio;
        return this;
    }

    public CameraDeviceConfigurator setTorchEnabled(boolean isTorchEnabled) {
        mTorchEnabled = isTorchEnabled;
        return this;
    }

    public CameraDeviceConfigurator setFlashMode(@NonNull FlashMode flashMode) {
        mFlashMode = flashMode;
        return this;
    }

    public abstract void commit();
}
