package com.fenriro.sdk.veui.domain

import androidx.annotation.ColorInt

/**
 * One effect drawn on the V1 editor's timeline: its span in milliseconds and its colour.
 */
data class TimeLineEntryPosition(
    val startMs: Long,
    val endMs: Long,
    @ColorInt val color: Int,
)
