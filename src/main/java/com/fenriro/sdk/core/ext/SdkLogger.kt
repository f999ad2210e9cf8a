package com.fenriro.sdk.core.ext

import android.util.Log

/**
 * Logging of the SDK. Every tag gets the SDK prefix, so all SDK lines can be filtered together.
 */
object SdkLogger {

    private const val TAG_PREFIX = "FenriroSdk/"

    fun debug(tag: String, message: String) {
        Log.d(TAG_PREFIX + tag, message)
    }

    /**
     * Detailed messages for the SDK's own troubleshooting, logged at the verbose level.
     */
    fun debugInternal(tag: String, message: String) {
        Log.v(TAG_PREFIX + tag, message)
    }

    fun warning(tag: String, message: String, throwable: Throwable? = null) {
        Log.w(TAG_PREFIX + tag, message, throwable)
    }

    fun error(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(TAG_PREFIX + tag, message, throwable)
    }
}
