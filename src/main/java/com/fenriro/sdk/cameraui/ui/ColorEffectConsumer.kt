/*
 * Callback that tells the overlay view whether the color effect is currently applied.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class ColorEffectConsumer(private val binding: FragmentCameraBinding) : (Boolean) -> Unit {

    override fun invoke(enabled: Boolean) {
        binding.cameraOverlayView.setColorEffectApplied(enabled)
    }
}
