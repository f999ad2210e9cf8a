/*
 * Forwards a list of checkable AR effects to the camera overlay view, together with a flag
 * comparing its view state.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.effects.CheckableArEffect

internal class ShowEffectsArEffectsCallback(
    private val binding: FragmentCameraBinding,
    private val state: CameraViewState,
) : (List<CheckableArEffect>) -> Unit {
    override fun invoke(arEffects: List<CheckableArEffect>) {
        binding.cameraOverlayView.showEffects(
            arEffects,
            binding.cameraOverlayView.cameraViewState != state
        )
    }
}
