package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange

/**
 * Where an effect plays: its timeline row, its start and end as window/time bundles, as positions
 * on the timeline in milliseconds and as offsets, and the video record a transition follows.
 */
data class EffectPlaybackParams(
    val timelineIndex: Int,
    val startTimeBundle: TimeBundle,
    val endTimeBundle: TimeBundle,
    val startPlaybackPositionMs: Long,
    val endPlaybackPositionMs: Long,
    val startEffectPositionMs: Int,
    val endEffectPositionMs: Int,
    val transitionVideoRecord: VideoRecordRange?,
)
