package com.fenriro.sdk.cameraui.data

import android.view.View
import com.fenriro.sdk.cameraui.ui.HandsFreeDialog

/**
 * The countdowns offered by the hands-free dialog; the first, no countdown, is the initial one.
 */
class CameraTimerStateProvider(val timerStates: List<TimerEntry>) {

    fun getInitialState(view: View): TimerEntry? = timerStates.firstOrNull()
}

/**
 * A tap on the timer button opens the hands-free dialog.
 */
class CameraTimerActionProvider {

    fun handleAction(handler: OnTimerButtonActionHandler, state: TimerEntry?, view: View) {
        handler.handleOpenTimerEditor(HandsFreeDialog.newInstance(), HandsFreeDialog.TAG)
    }
}
