/*
 * Callback that forwards each new camera facing, as given, to the overlay view held by the
 * fragment binding.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.android.sdk.camera.Facing
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

/**
 * Actions while changing the camera facing.
 */
internal class CameraFacingConsumer(private val binding: FragmentCameraBinding) :
    (Facing) -> Unit {
    override fun invoke(newFacing: Facing) {
        binding.cameraOverlayView.setCameraFacing(newFacing)
    }
}
