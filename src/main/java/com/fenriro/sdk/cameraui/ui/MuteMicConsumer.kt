/*
 * Callback that forwards each microphone mute state to the overlay view unchanged.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Mute microphone consumer callback.
 */
internal class MuteMicConsumer(private val binding: FragmentCameraBinding) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        binding.cameraOverlayView.setMuteMicEnabled(enabled)
    }
}
