package com.fenriro.sdk.core

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

/**
 * Single place the SDK takes its coroutine dispatchers from.
 */
object CoroutineDispatcherProvider {

    val IO: CoroutineDispatcher = Dispatchers.IO

    val Main: CoroutineDispatcher = Dispatchers.Main

    val main: CoroutineDispatcher
        @JvmName("mainDispatcher")
        get() = Main
}
