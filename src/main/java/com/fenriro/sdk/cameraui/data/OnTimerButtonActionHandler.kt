package com.fenriro.sdk.cameraui.data

import androidx.fragment.app.Fragment

/**
 * The camera screen, as the timer button's actions reach it.
 */
interface OnTimerButtonActionHandler {
    fun handleNewState(state: TimerEntry)

    fun handleOpenTimerEditor(fragment: Fragment, tag: String)
}
