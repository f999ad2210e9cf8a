package com.fenriro.sdk.core.ext

import android.os.SystemClock

/**
 * Runs an action at most once per [intervalMs]: calls that come sooner after the last run are
 * dropped, e.g. double taps.
 */
class OneTimeCaller(private val intervalMs: Long) {

    private var lastCallTimeMs = Long.MIN_VALUE

    fun handle(action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastCallTimeMs == Long.MIN_VALUE || now - lastCallTimeMs >= intervalMs) {
            lastCallTimeMs = now
            action()
        }
    }
}
