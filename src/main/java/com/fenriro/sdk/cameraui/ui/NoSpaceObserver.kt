/*
 * Shows the recording no-space snackbar once per unhandled event. The payload is never read, so
 * any T works and only the event's arrival matters.
 */
package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.ext.showSnackbar

internal class NoSpaceObserver<T>(private val binding: FragmentCameraBinding) : Observer<Event<T>> {
    override fun onChanged(event: Event<T>?) {
        event?.contentIfNotHandled?.let {
            binding.cameraParentView.showSnackbar(R.string.err_no_space_left_recording)
        }
    }
}
