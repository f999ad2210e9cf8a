/*
 * Callback that passes each green screen extension state, enabled or disabled, on to the overlay
 * view.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Green screen extension callback.
 */
internal class GreenScreenConsumer(private val binding: FragmentCameraBinding) : (Boolean) -> Unit {

    override fun invoke(isEnabled: Boolean) {
        binding.cameraOverlayView.enableGreenScreen(isEnabled)
    }
}
