/*
 * Applies a one-shot RecordMode event to the camera overlay, casting the content to RecordMode.
 * The mode is set at once if the overlay is already laid out with no layout pending. Otherwise it
 * waits for the next layout pass.
 */
package com.fenriro.sdk.cameraui.ui

import android.view.View
import androidx.core.view.ViewCompat
import androidx.lifecycle.Observer
import com.fenriro.sdk.cameraui.databinding.FragmentCameraBinding
import com.fenriro.sdk.core.ui.Event

internal class RecordModeObserver<T>(private val binding: FragmentCameraBinding) : Observer<Event<T>> {
    override fun onChanged(eventT: Event<T>?) {
        eventT?.contentIfNotHandled?.let { t ->
            val mode = t as RecordMode

            with(binding.cameraOverlayView) {
                // Apply the mode now if the overlay is laid out, otherwise after its next layout
                if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                    binding.cameraOverlayView.setRecordMode(mode)
                } else {
                    // Each deferred event registers its own listener holding its captured mode.
                    // Several events that arrive before layout each apply their mode during that
                    // pass.
                    addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                        override fun onLayoutChange(
                            v: View,
                            left: Int,
                            top: Int,
                            right: Int,
                            bottom: Int,
                            oldLeft: Int,
                            oldTop: Int,
                            oldRight: Int,
                            oldBottom: Int
                        ) {
                            // The listener removes itself before applying the mode, so it runs
                            // once and later layout passes do not set this mode again.
                            v.removeOnLayoutChangeListener(this)
                            binding.cameraOverlayView.setRecordMode(mode)
                        }
                    })
                }
            }
        }
    }
}
