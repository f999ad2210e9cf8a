/*
 * Handles a failure during recording. The content is cast to Throwable and a fixed recording-error
 * snackbar is shown whatever the error's type or message. The throwable's string form is then
 * logged as a warning under the CameraFragment tag.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar

/**
 * Error message observer during recording.
 */
internal class RecordingErrorObserver<T>(private val binding: FragmentCameraBinding) : Observer<Event<T>> {

    override fun onChanged(eventT: Event<T>?) {
        eventT?.contentIfNotHandled?.let { t ->
            val e = t as Throwable
            binding.cameraParentView.showSnackbar(R.string.err_camera_recording)
            SdkLogger.warning("CameraFragment", "Camera error: $e")
        }
    }
}
