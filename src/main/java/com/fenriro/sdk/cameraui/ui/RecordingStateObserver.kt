/*
 * Logs every recording-state change but only acts on starts. A true value triggers the overlay's
 * recording animation, while false is only logged.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger

internal class RecordingStateObserver constructor(private val binding: FragmentCameraBinding) :
    Function1<Boolean, Unit> {
    override fun invoke(started: Boolean) {
        SdkLogger.debug("CameraFragment", "recordingChanged STARTED: $started")
        if (started) {
            binding.cameraOverlayView.startRecordingAnimation()
        }
    }
}
