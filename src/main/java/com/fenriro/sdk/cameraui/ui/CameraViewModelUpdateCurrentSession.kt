/*
 * Posts the helper's current session, wrapped in an Event, from a coroutine.
 */
package com.fenriro.sdk.cameraui.ui

import com.fenriro.sdk.core.ui.Event

internal fun CameraViewModel.updateCurrentSession() {
    launchCoroutine {
        currentSessionData.postValue(Event(cameraSessionHelper.currentSession))
    }
}
