package com.fenriro.sdk.cameraui.ui

import androidx.lifecycle.Observer
import com.fenriro.sdk.core.ui.Event

/**
 *  Observer used by finishInternal to reset the session and then either close the screen or update the current session.
 */
class FinishInternalObserver<T>(private val fragment: CameraFragment, private val close: Boolean) :
    Observer<Event<out T>> {

    override fun onChanged(t: Event<out T>?) {
        // Runs only when the event holds content not yet handled; a null event or already handled
        // content does nothing.
        t?.contentIfNotHandled?.let {
            // Detaching first keeps later clearSessionData emissions from reaching this observer.
            fragment.cameraViewModel.clearSessionData.removeObservers(fragment.viewLifecycleOwner)
            fragment.cameraViewModel.videoRecordingTimeline.clear()
            if (close) {
                fragment.cameraViewModel.clearMusicTrack()
                fragment.cameraViewModel.cancelLut()
                fragment.cameraViewModel.cancelMask()
                fragment.activity?.onBackPressed()
            } else {
                fragment.cameraViewModel.updateCurrentSession()
            }

        }
    }
}
