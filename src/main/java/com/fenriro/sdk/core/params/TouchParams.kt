package com.fenriro.sdk.core.params

/**
 * A touch on the effect view; [id] follows one finger.
 */
data class TouchParams(
    val x: Float,
    val y: Float,
    val id: Long
)
