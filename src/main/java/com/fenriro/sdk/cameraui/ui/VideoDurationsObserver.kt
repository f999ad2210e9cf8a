/*
 * On an unhandled event, treats the content as the list of recorded clip durations and logs it. It
 * then gives the same list to the overlay twice: first to setVideoDurations, then to
 * onVideoRecordingFinished.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event

internal class VideoDurationsObserver<T>(private val binding: FragmentCameraBinding) : Observer<Event<T>> {

    override fun onChanged(eventT: Event<T>?) {
        eventT?.contentIfNotHandled?.let { t ->
            val videoDurations = t as List<Duration>
            SdkLogger.debug("CameraFragment", "cameraRecordingFinished VIDEO_DURATIONS:$videoDurations")
            binding.cameraOverlayView.setVideoDurations(videoDurations)
            binding.cameraOverlayView.onVideoRecordingFinished(videoDurations)
        }
    }
}
