/*
 * Callback that converts each new core recording Speed to a CameraSpeed and sets the matching
 * recording speed icon on the overlay.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Speed

/**
 * Actions while changing the video recording speed.
 */
internal class RecordingSpeedConsumer(private val binding: FragmentCameraBinding) :
    (Speed) -> Unit {
    override fun invoke(newSpeed: Speed) {
        val cameraSpeed = CameraSpeed.fromSpeed(newSpeed)
        binding.cameraOverlayView.setRecordingSpeedIcon(cameraSpeed)
    }
}
