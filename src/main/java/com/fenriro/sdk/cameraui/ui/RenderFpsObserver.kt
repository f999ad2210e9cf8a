/*
 * Logs each reported render frame rate and passes the integer unchanged to the camera overlay's
 * setRenderFps.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger

internal class RenderFpsObserver constructor(private val binding: FragmentCameraBinding) :
    Function1<Int, Unit> {
    override fun invoke(fpsValue: Int) {
        SdkLogger.debug("CameraFragment", "Camera render fps = $fpsValue")
        binding.cameraOverlayView.setRenderFps(fpsValue)
    }
}
