package com.fenriro.sdk.cameraui.data

/**
 * A hands-free countdown of [durationMs] before recording starts; 0 means no countdown.
 */
data class TimerEntry(val durationMs: Long)
