package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Update UI when the mask applied state changes.
 */
internal class MaskAppliedConsumer(private val binding: FragmentCameraBinding) : (Boolean) -> Unit {

    /**
     * Passes the flag straight to the overlay; true means a mask is applied.
     */
    override fun invoke(maskEnabled: Boolean) {
        binding.cameraOverlayView.setMaskApplied(maskEnabled)
    }
}
