/*
 * Computes a music effect's volume at a timeline position across the inclusive span from its start
 * to start plus duration. Inside that span the volume ramps linearly up through the fade-in and
 * down through the fade-out.
 */
@file:JvmName("MusicEffectKt")

package com.fenriro.sdk.ve.effects.music

import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.effects.hasFadeIn
import com.fenriro.sdk.core.effects.hasFadeOut
import com.fenriro.sdk.core.effects.isEmpty
import kotlin.ranges.LongRange

fun MusicEffect.obtainVolume(posOnTimeline: Int): Float =
    (startOnTimelineMs..startOnTimelineMs + effectDurationMs).obtainVolume(
        volume,
        fadeEffect,
        posOnTimeline
    )

fun LongRange.obtainVolume(
    maxVolume: Float,
    fadeEffect: FadeEffect,
    posOnTimeline: Int
): Float {
    // This runs before the range test, so with no fade the clamped volume is returned even outside
    // the span.
    if (fadeEffect.isEmpty()) return maxVolume.coerceIn(0F, 1F)
    val position = posOnTimeline.toLong()
    if (position < first || position > last) return 0f
    return when {
        // Fade-in takes priority where the two fades overlap. With first 0, fade-in 1000 and
        // maxVolume 0.8, position 250 gives 0.2.
        fadeEffect.hasFadeIn && position <= first + fadeEffect.fadeInDurationMs -> maxVolume * ((position - first).toFloat() / fadeEffect.fadeInDurationMs)
        // With last 10000, fade-out 2000 and maxVolume 0.8, position 9500 gives 0.8 × (1 −
        // 1500/2000) = 0.2.
        fadeEffect.hasFadeOut && position >= last - fadeEffect.fadeOutDurationMs -> maxVolume * (1F - (position - (last - fadeEffect.fadeOutDurationMs)).toFloat() / fadeEffect.fadeOutDurationMs)
        else -> maxVolume.coerceIn(0F, 1F)
    }
}

val MusicEffect.asTimelineRange: LongRange
    get() = (startOnTimelineMs..startOnTimelineMs + effectDurationMs)
