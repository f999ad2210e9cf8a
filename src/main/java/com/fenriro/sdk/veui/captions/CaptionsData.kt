package com.fenriro.sdk.veui.captions

import java.util.UUID

/**
 * One caption: its text and where it stands on the timeline, in milliseconds.
 */
data class CaptionsData(
    val uuid: UUID,
    val text: String,
    val startTime: Long,
    val endTime: Long,
)
