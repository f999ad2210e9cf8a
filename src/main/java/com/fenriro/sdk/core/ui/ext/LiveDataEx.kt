package com.fenriro.sdk.core.ui.ext

import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData

/**
 * A LiveData that follows this one but leaves out null values, so observers only see values.
 */
fun <T> LiveData<T>.nonNull(): LiveData<T> {
    val mediator = MediatorLiveData<T>()
    mediator.addSource(this) { value ->
        if (value != null) {
            mediator.value = value
        }
    }
    return mediator
}
