/*
 * Delivers the first non-null value to observer, then removes all of owner's observers on this
 * LiveData. Null values are skipped.
 */
@file:JvmName("LiveDataExKt")

package com.fenriro.sdk.veui.ext

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer

fun <T> LiveData<T>.observeOnce(
    owner: LifecycleOwner,
    observer: (T) -> Unit = {}
) {
    observe(owner, Observer {
        it?.let {
            observer(it)
            removeObservers(owner)
        }
    })
}
