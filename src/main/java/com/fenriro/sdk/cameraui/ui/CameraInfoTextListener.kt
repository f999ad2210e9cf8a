/*
 * Callback that passes each camera info string straight to the overlay view for display.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class CameraInfoTextListener(
    private val binding: FragmentCameraBinding
) : (String) -> Unit {

    override fun invoke(debugMessage: String) {
        binding.cameraOverlayView.setCameraInfoText(debugMessage)
    }
}
