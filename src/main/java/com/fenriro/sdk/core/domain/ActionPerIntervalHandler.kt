package com.fenriro.sdk.core.domain

import android.os.SystemClock

/**
 * Runs at most one action per [intervalMs]; actions coming sooner after the last run are dropped.
 */
class ActionPerIntervalHandler(
    private val intervalMs: Long = DEFAULT_INTERVAL_MS
) : ActionHandler {

    private var lastActionTimeMs = 0L

    override fun handle(action: () -> Unit) {
        val now = SystemClock.elapsedRealtime()
        if (lastActionTimeMs != 0L && now - lastActionTimeMs < intervalMs) return
        lastActionTimeMs = now
        action()
    }

    companion object {
        const val DEFAULT_INTERVAL_MS = 500L
    }
}
