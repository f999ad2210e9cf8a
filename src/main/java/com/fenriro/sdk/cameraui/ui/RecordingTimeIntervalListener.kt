/*
 * Callback for a new recording time interval: labels the overlay's interval button with the
 * fragment's formatted value, then has the fragment define and apply its timeline mode.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding

internal class RecordingTimeIntervalListener(
    private val binding: FragmentCameraBinding,
    private val fragment: CameraFragment
) : (Long) -> Unit {
    override fun invoke(it: Long) {
        binding.cameraOverlayView.cameraOverlayBinding.timeIntervalBtn.text = fragment.videoTimeIntervalFormatter.format(it)
        fragment.defineTimelineMode()
        fragment.setTimeLineMode()
    }
}
