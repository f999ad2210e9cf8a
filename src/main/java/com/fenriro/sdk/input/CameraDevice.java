/*
 * Drives one CameraX camera for the frame-effect pipeline. It holds a process-wide camera provider
 * and two use cases: an ImageAnalysis use case that streams YUV frames, and an ImageCapture use
 * case that takes stills. It binds both to the lifecycle owner for the chosen lens. Calling commit
 * on the configurator hands a snapshot to applyNewConfiguration, which compares it with the last
 * applied snapshot. Based on what changed, it rebuilds the use cases, rebinds them, or only
 * updates zoom and torch. start and stop flip mIsStopped and then rebind or unbind. Each analyzed
 * frame is wrapped in a FrameProvider and given to every registered listener on the main executor.
 */
package com.fenriro.sdk.input;

import android.content.Context;
import android.graphics.ImageFormat;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.ImageProxy;
import androidx.camera.core.ZoomState;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.fenriro.sdk.effect_player.CameraOrientation;
import com.fenriro.sdk.player.VerifyCloseable;
import com.fenriro.sdk.types.FullImageData;

import java.util.ArrayList;

/**
 * Owns the binding state; every configuration change and every start or stop passes through
 * rebindUseCases on the calling thread.
 */
public class CameraDevice extends VerifyCloseable {
    private static final String TAG = "CameraDevice";

    private final Context mContext;
    private final LifecycleOwner mLifecycleOwner;
    /**
     * Mutable settings object handed to callers; its values take effect only when commit is called
     * on it.
     */
    private final CameraDeviceConfiguratorImpl mConfigurator;
    private final LifecycleEventObserver mLifecycleObserver;

    /**
     * Last committed snapshot, which all capture code reads; it is null only before the first
     * commit in the constructor.
     */
    private CameraDeviceConfiguratorImpl mCurrentConfiguration;
    private ProcessCameraProvider mCameraProvider;
    private ImageAnalysis mVideoCapturer;
    private ImageCapture mImageCapturer;
    private final ArrayList<ICapturedFrameInput> mListeners = new ArrayList<>();
    private Camera mCamera;

    /**
     * Starts true, so the constructor's first commit builds the use cases but binds nothing until
     * start is called.
     */
    private boolean mIsStopped = true;

    public interface IErrorOccurred {
        void onError(Exception e);
    }

    public interface ICapturedFrameInput {
        void onFrame(CameraDevice.FrameProvider frameProvider);
    }

    /**
     * Pairs the public setters with commit, which applies a clone of the current settings.
     */
    private static class CameraDeviceConfiguratorImpl extends CameraDeviceConfigurator implements Cloneable {
        private final CameraDevice mCameraDevice;

        public CameraDeviceConfiguratorImpl(@NonNull CameraDevice cameraDevice) {
            mCameraDevice = cameraDevice;
        }

        @Override
        public Object clone() throws CloneNotSupportedException {
            // Object.clone makes a shallow field copy, so the snapshot shares the Size instances
            // and the callback with the live configurator.
            return (CameraDeviceConfiguratorImpl) super.clone();
        }

        @Override
        public void commit() {
            try {
                // Applies a copy rather than this object, so later setter calls do not change the
                // applied settings until the next commit.
                mCameraDevice.applyNewConfiguration((CameraDeviceConfiguratorImpl) this.clone());
            } catch (CloneNotSupportedException e) {
                throw new RuntimeException(e);
            }
        }

        public int getCameraXFlashMode() {
            // OFF, and any value not listed, maps to ImageCapture.FLASH_MODE_OFF.
            return switch (mFlashMode) {
                case AUTO -> ImageCapture.FLASH_MODE_AUTO;
                case ON -> ImageCapture.FLASH_MODE_ON;
                default -> ImageCapture.FLASH_MODE_OFF;
            };
        }
    }

    /**
     * Per-frame view passed to listeners; it is valid only while the wrapped ImageProxy is open,
     * which lasts until the listener call returns.
     */
    public static class FrameProvider {
        private final ImageProxy mImageProxy;
        private final int mFrameRotationDegrees;
        private final boolean mRequireMirroring;

        private FullImageData mFullImageData = null;

        protected FrameProvider(@NonNull ImageProxy imageProxy, int frameRotationDegrees, boolean requireMirroring) {
            mImageProxy = imageProxy;
            mRequireMirroring = requireMirroring;
            mFrameRotationDegrees = frameRotationDegrees;
        }

        public int getFrameRotationDegrees() {
            return mFrameRotationDegrees;
        }

        /**
         * Built lazily on first call and then cached, so listeners that never need plane data skip
         * the conversion and repeated calls reuse one object.
         */
        public FullImageData getFullImageData() {
            if (mFullImageData == null) {
                mFullImageData = createFullImageDataFromImageProxy(mImageProxy, mFrameRotationDegrees, mRequireMirroring);
            }

            return mFullImageData;
        }

        public ImageProxy getImageProxy() {
            return mImageProxy;
        }
    }

    public CameraDevice(@NonNull Context context, @NonNull LifecycleOwner owner) {
        super(TAG);
        mContext = context;
        mLifecycleOwner = owner;
        // When the owner resumes while a camera is bound, the stored zoom and torch settings are
        // sent to the camera again.
        mLifecycleObserver = (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) {
                if (mCamera != null) {
                    updateZoomAndTorch();
                }
            }
        };

        try {
            // get() blocks until the provider is ready; if it fails, the provider stays null and
            // rebindUseCases logs an error and does nothing.
            mCameraProvider = ProcessCameraProvider.getInstance(mContext).get();
        } catch (Exception e) {
            Log.e(TAG, "Exception in camera: " + e);
        }

        mConfigurator = new CameraDeviceConfiguratorImpl(this);
        // Because mCurrentConfiguration is still null, every change flag is true and both use
        // cases are built.
        mConfigurator.commit();
    }

    private void applyNewConfiguration(@NonNull CameraDeviceConfiguratorImpl configurator) {
        final CameraDeviceConfiguratorImpl previousConfiguration = mCurrentConfiguration;
        final boolean isFirstConfiguration = previousConfiguration == null;

        // On the first configuration every flag is true. Sizes are compared by reference, so a new
        // Size with equal dimensions still counts as a change and triggers a rebuild.
        final boolean isNeedToRebind = isFirstConfiguration || previousConfiguration.mLens != configurator.mLens;
        final boolean isMirroringChanged = isFirstConfiguration || previousConfiguration.mIsMirroringEnabled != configurator.mIsMirroringEnabled;
        final boolean isVideoCaptureSizeChanged = isFirstConfiguration || previousConfiguration.mVideoCaptureSize != configurator.mVideoCaptureSize;
        final boolean isImageCaptureSizeChanged = isFirstConfiguration || previousConfiguration.mImageCaptureSize != configurator.mImageCaptureSize;
        final boolean isZoomChanged = isFirstConfiguration || previousConfiguration.mLinearZoom != configurator.mLinearZoom || previousConfiguration.mZoomRatio != configurator.mZoomRatio;
        final boolean isTorchChanged = isFirstConfiguration || previousConfiguration.mTorchEnabled != configurator.mTorchEnabled;
        final boolean isFlashModeChanged = isFirstConfiguration || previousConfiguration.mFlashMode != configurator.mFlashMode;

        // Stored before the builders run, because they, the analyzer and updateZoomAndTorch read
        // mCurrentConfiguration.
        mCurrentConfiguration = configurator;

        if (isVideoCaptureSizeChanged || isMirroringChanged || isNeedToRebind) {
            // Keeping only the latest frame drops frames while the analyzer is still busy instead
            // of queuing them.
            mVideoCapturer = new ImageAnalysis.Builder()
                    .setTargetResolution(getCaptureSizeWithRotation(mCurrentConfiguration.mVideoCaptureSize))
                    .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST).build();

            // The mirroring flag is baked into the chosen method reference, so a mirroring change
            // needs a new analyzer.
            mVideoCapturer.setAnalyzer(ContextCompat.getMainExecutor(mContext),
                    mCurrentConfiguration.mIsMirroringEnabled ? this::pushVideoFrameWithMirroring : this::pushVideoFrameWithoutMirroring);
        }

        if (isImageCaptureSizeChanged || isMirroringChanged || isFlashModeChanged) {
            mImageCapturer = new ImageCapture.Builder()
                    .setTargetResolution(getCaptureSizeWithRotation(mCurrentConfiguration.mImageCaptureSize))
                    .setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setBufferFormat(ImageFormat.YUV_420_888)
                    .setFlashMode(mCurrentConfiguration.getCameraXFlashMode()).build();
        }

        // New use case instances are only used by the camera once they are bound, so any rebuild,
        // or a lens switch, forces a rebind.
        final boolean isUseCasesChanged = isNeedToRebind || isVideoCaptureSizeChanged || isImageCaptureSizeChanged || isMirroringChanged || isFlashModeChanged;

        if (isUseCasesChanged) {
            rebindUseCases();
        }

        // Rebinding already applies zoom and torch.
        if ((isZoomChanged || isTorchChanged) && mCamera != null && !isUseCasesChanged) {
            updateZoomAndTorch();
        }
    }

    /**
     * Accepts only YUV_420_888 and passes the planes in Y, U, V order together with their row and
     * pixel strides.
     */
    private static FullImageData createFullImageDataFromImageProxy(@NonNull ImageProxy imageProxy, int frameRotationDegrees, boolean mirrored) {
        final FullImageData.Orientation orientation = new FullImageData.Orientation(degreesToCameraOrientation(frameRotationDegrees), mirrored, 0);
        int format = imageProxy.getFormat();

        if (format != ImageFormat.YUV_420_888) {
            throw new RuntimeException("CameraDevice: Unknown image format = " + String.format("0x%X", format));
        }

        final ImageProxy.PlaneProxy[] planeProxies = imageProxy.getPlanes();

        return new FullImageData(new Size(imageProxy.getWidth(), imageProxy.getHeight()),
                planeProxies[0].getBuffer(), planeProxies[1].getBuffer(), planeProxies[2].getBuffer(),
                planeProxies[0].getRowStride(), planeProxies[1].getRowStride(), planeProxies[2].getRowStride(),
                planeProxies[0].getPixelStride(), planeProxies[1].getPixelStride(), planeProxies[2].getPixelStride(),
                orientation);
    }

    private static CameraOrientation degreesToCameraOrientation(int deg) {
        // Only exact multiples of 90 in [0, 270] are accepted, so a rotation callback returning
        // 360 or -90 makes getFullImageData throw.
        return switch (deg) {
            case 0 -> CameraOrientation.DEG_0;
            case 90 -> CameraOrientation.DEG_90;
            case 180 -> CameraOrientation.DEG_180;
            case 270 -> CameraOrientation.DEG_270;
            default -> throw new RuntimeException("CameraDevice: Unknown degrees value " + deg);
        };
    }

    private Size getCaptureSizeWithRotation(@NonNull Size captureSize) {
        // Sizes are stored landscape; in portrait they are swapped, so 1280x720 becomes 720x1280
        // as the target resolution.
        return isLandscape() ? captureSize : new Size(captureSize.getHeight(), captureSize.getWidth());
    }

    private int getFrameRotationDegrees(@NonNull ImageProxy imageProxy) {
        final CameraDeviceConfigurator.IFrameRotationProviderCallback callback = mCurrentConfiguration.mFrameRotationProviderCallback;
        final int defaultRotationDegrees = imageProxy.getImageInfo().getRotationDegrees();

        // When a callback is set, its result replaces the rotation CameraX reports. For example,
        // 270 from CameraX could be returned as 90.
        return callback != null ? callback.onFrameRotation(defaultRotationDegrees) : defaultRotationDegrees;
    }

    private boolean isLandscape() {
        final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        final int rotation = windowManager.getDefaultDisplay().getRotation();

        // Rotation 90 or 270 means landscape; 0 and 180 mean portrait.
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    private void pushVideoFrame(@NonNull ImageProxy imageProxy, boolean mirroring) {
        // Try-with-resources closes the frame after all listeners return, which lets ImageAnalysis
        // deliver the next frame.
        try (imageProxy) {
            // The check is done outside the lock so frames with no listeners skip the rotation
            // lookup. The loop holds the lock, so add and remove calls from other threads wait for
            // delivery to finish.
            if (!mListeners.isEmpty()) {
                final int rotationDegrees = getFrameRotationDegrees(imageProxy);
                final FrameProvider frameProvider = new FrameProvider(imageProxy, rotationDegrees, mirroring);
                synchronized (mListeners) {
                    for (ICapturedFrameInput listener : mListeners) {
                        listener.onFrame(frameProvider);
                    }
                }
            }
        }
    }

    private void pushVideoFrameWithMirroring(@NonNull ImageProxy imageProxy) {
        pushVideoFrame(imageProxy, true);
    }

    private void pushVideoFrameWithoutMirroring(@NonNull ImageProxy imageProxy) {
        pushVideoFrame(imageProxy, false);
    }

    /**
     * Brings the binding in line with mIsStopped using the use cases currently built.
     */
    private void rebindUseCases() {
        if (mCameraProvider == null) {
            Log.e(TAG, "Camera provider is not available");
            return;
        }
        // unbindAll releases every use case this process bound to the provider, not only the ones
        // built here.
        if (mIsStopped) {
            mCamera = null;
            mCameraProvider.unbindAll();
            mLifecycleOwner.getLifecycle().removeObserver(mLifecycleObserver);
        } else {
            final int lensFacing = mCurrentConfiguration.mLens == CameraDeviceConfigurator.LensSelector.FRONT
                    ? CameraSelector.LENS_FACING_FRONT : CameraSelector.LENS_FACING_BACK;
            final CameraSelector cameraSelector = new CameraSelector.Builder().requireLensFacing(lensFacing).build();
            mCameraProvider.unbindAll();
            // The observer is added only when no camera was bound, so rebinding while already
            // started does not register it twice.
            if (mCamera == null) {
                mLifecycleOwner.getLifecycle().addObserver(mLifecycleObserver);
            }
            mCamera = mCameraProvider.bindToLifecycle(mLifecycleOwner, cameraSelector, mImageCapturer, mVideoCapturer);
            // Zoom and torch are applied right after binding, which is why applyNewConfiguration
            // skips them on a rebind.
            updateZoomAndTorch();
        }
    }

    private void updateZoomAndTorch() {
        // Linear zoom wins when it is not the default. The configurator setters reset the other
        // value, so setLinearZoom(0.5) sends linear 0.5 and setZoomRatio(2) sends ratio 2. mCamera
        // must be non-null.
        if (mCurrentConfiguration.mLinearZoom != CameraDeviceConfigurator.DEFAULT_LINEAR_ZOOM) {
            mCamera.getCameraControl().setLinearZoom(mCurrentConfiguration.mLinearZoom);
        } else {
            mCamera.getCameraControl().setZoomRatio(mCurrentConfiguration.mZoomRatio);
        }
        mCamera.getCameraControl().enableTorch(mCurrentConfiguration.mTorchEnabled);
    }

    public void addVideoCaptureListener(@NonNull ICapturedFrameInput listener) {
        synchronized (mListeners) {
            // A listener already in the list, by equals, is not added twice.
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }
    }

    @Override
    public void close() {
        // Stopping first unbinds the use cases and removes the lifecycle observer before the base
        // close runs.
        stop();
        super.close();
    }

    public CameraDeviceConfigurator getConfigurator() {
        return mConfigurator;
    }

    /**
     * Returns 1.0 while no camera is bound or before CameraX has published a zoom state.
     */
    public float getMaxZoomRatio() {
        float zoomRatio = 1.0f;

        if (mCamera != null) {
            final ZoomState zoomState = mCamera.getCameraInfo().getZoomState().getValue();
            if (zoomState != null) {
                zoomRatio = zoomState.getMaxZoomRatio();
            }
        }

        return zoomRatio;
    }

    /**
     * Same fallback of 1.0 as getMaxZoomRatio.
     */
    public float getMinZoomRatio() {
        float zoomRatio = 1.0f;

        if (mCamera != null) {
            final ZoomState zoomState = mCamera.getCameraInfo().getZoomState().getValue();
            if (zoomState != null) {
                zoomRatio = zoomState.getMinZoomRatio();
            }
        }

        return zoomRatio;
    }

    public boolean hasFlashUnit() {
        // Returns false until start has bound a camera.
        return mCamera != null ? mCamera.getCameraInfo().hasFlashUnit() : false;
    }

    public void removeVideoCaptureListener(@NonNull ICapturedFrameInput listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    public void start() {
        // Calling start while already running does nothing.
        if (mIsStopped) {
            mIsStopped = false;
            rebindUseCases();
        }
    }

    /**
     * Stop all camera use cases.
     */
    public void stop() {
        if (!mIsStopped) {
            mIsStopped = true;
            rebindUseCases();
        }
    }

    /**
     * Callbacks are invoked on the main thread executor.
     * onError() or onFrame() callback will be invoked after taking photo.
     */
    public void takePhoto(@NonNull final ICapturedFrameInput listener, @Nullable final IErrorOccurred errorAction) {
        // The still is delivered only to the given listener, not to the video listeners. Mirroring
        // is read from the snapshot current when the capture completes.
        mImageCapturer.takePicture(ContextCompat.getMainExecutor(mContext), new ImageCapture.OnImageCapturedCallback() {
            @Override
            public void onCaptureSuccess(@NonNull ImageProxy imageProxy) {
                // The frame is closed as soon as the listener returns, so the listener must finish
                // with its data synchronously.
                try (imageProxy) {
                    final boolean mirroring = mCurrentConfiguration.mIsMirroringEnabled;
                    final int rotationDegrees = getFrameRotationDegrees(imageProxy);
                    final FrameProvider frameProvider = new FrameProvider(imageProxy, rotationDegrees, mirroring);
                    listener.onFrame(frameProvider);
                }

                super.onCaptureSuccess(imageProxy);
            }

            @Override
            public void onError(@NonNull ImageCaptureException e) {
                // With no errorAction, capture errors are dropped silently.
                if (errorAction != null) {
                    errorAction.onError(e);
                }
            }
        });
    }
}
