/*
 * Callback that logs each reported camera frame rate under the CameraFragment tag and shows it on
 * the overlay view.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger

/**
 * Camera FPS update listener.
 */
internal class CameraFpsListener(
    private val binding: FragmentCameraBinding
) : (Int) -> Unit {

    override fun invoke(fps: Int) {
        SdkLogger.debug("CameraFragment", "Camera frames fps = $fps")
        binding.cameraOverlayView.setCameraFps(fps)
    }
}
