/*
 * Forwards a received list of checkable effects to the camera overlay, in the same way as the AR
 * effects callback.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.effects.CheckableArEffect

internal class ShowEffectsLutsCallback(
    private val binding: FragmentCameraBinding,
    private val state: CameraViewState,
) : (List<CheckableArEffect>) -> Unit {
    override fun invoke(list: List<CheckableArEffect>) {
        binding.cameraOverlayView.showEffects(
            list,
            binding.cameraOverlayView.cameraViewState != state
        )
    }
}
