package com.fenriro.sdk.core.ui

import androidx.lifecycle.MutableLiveData

/**
 * Posts an event that carries no content, for signals such as an error to show once.
 */
fun MutableLiveData<Event<Unit>>.postEmptyEvent() {
    postValue(Event(Unit))
}
