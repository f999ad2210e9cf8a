/*
 * Callback that passes every flashlight state change, on as well as off, to the overlay view.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Actions when the flashlight state changes.
 */
internal class FlashlightConsumer(private val binding: FragmentCameraBinding) :
    (Boolean) -> Unit {
    override fun invoke(isEnabled: Boolean) {
        binding.cameraOverlayView.enableFlashlight(isEnabled)
    }
}
