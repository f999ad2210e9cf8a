package com.fenriro.sdk.ve.effects

import android.os.ParcelUuid

/**
 * Anything placed on the editor timeline for a span of time.
 */
interface TimedEffect {
    /**
     * Identifies the effect content; effects sharing content may share it.
     */
    val uuid: ParcelUuid

    /**
     * Identifies this timeline item and stays the same across copies.
     */
    val stableUuid: ParcelUuid

    val startOnTimelineMs: Long

    val effectDurationMs: Long

    /**
     * Row of the timeline the effect is shown on.
     */
    val timelineIndex: Int

    /**
     * Whether the effect is shown on the timeline.
     */
    val attachToTimeline: Boolean
}

/**
 * The stable uuids of the effects.
 */
fun List<TimedEffect>.uuidsSet(): Set<ParcelUuid> = map { it.stableUuid }.toSet()
