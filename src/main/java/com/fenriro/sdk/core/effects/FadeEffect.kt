package com.fenriro.sdk.core.effects

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import kotlin.math.roundToLong

/**
 * Fade in at the start and fade out at the end of an audio track, in milliseconds.
 */
@Parcelize
data class FadeEffect(
    val fadeInDurationMs: Long = 0L,
    val fadeOutDurationMs: Long = 0L
) : Parcelable {
    companion object {
        /**
         * No fade.
         */
        val EMPTY = FadeEffect()
    }
}

/**
 * A fade with both durations zero is treated as no fade at all.
 */
fun FadeEffect.isEmpty(): Boolean = fadeInDurationMs == 0L && fadeOutDurationMs == 0L
val FadeEffect.hasFadeIn: Boolean get() = fadeInDurationMs > 0L
val FadeEffect.hasFadeOut: Boolean get() = fadeOutDurationMs > 0L

/**
 * Recalculates fade durations to fit the new total duration.
 *
 * Assigns value of each fade duration with the same percentage from the new total duration
 * as previously from the total duration.
 *
 * @param trackDuration current or desired total duration of the track
 */
fun FadeEffect.recalculated(trackDuration: Long): FadeEffect {
    if (isEmpty()) {
        return copy()
    }
    // If the fades fit, each is only capped at half the track: in 3000, out 500, track 4000 gives
    // in 2000, out 500.
    return if (fadeInDurationMs + fadeOutDurationMs < trackDuration) {
        val maxFadeDuration = trackDuration / 2
        copy(
            fadeInDurationMs = fadeInDurationMs.coerceIn(0L, maxFadeDuration),
            fadeOutDurationMs = fadeOutDurationMs.coerceIn(0L, maxFadeDuration),
        )
    } else { // (fadeInDurationMs + fadeOutDurationMs) >= trackDuration
        // Equal fades split the track exactly: 1001 ms gives in 501 and out 500, summing to the
        // track.
        if (fadeInDurationMs == fadeOutDurationMs) {
            FadeEffect(
                fadeInDurationMs = (trackDuration / 2f).roundToLong(),
                fadeOutDurationMs = trackDuration.minus((trackDuration / 2f).roundToLong()),
            )
        } else {
            // Unequal fades are scaled in proportion, then capped: in 3000, out 1000, track 2000
            // gives 1500/500, then in is capped to 1000.
            val multiplier = trackDuration.toDouble() / (fadeInDurationMs + fadeOutDurationMs)
            val distributeFadeWith = (fadeInDurationMs * multiplier).roundToLong()
            val distributeFadeOut = (fadeOutDurationMs * multiplier).roundToLong()
            val maxFadeDuration = trackDuration / 2
            FadeEffect(
                fadeInDurationMs = distributeFadeWith.coerceIn(0L, maxFadeDuration),
                fadeOutDurationMs = distributeFadeOut.coerceIn(0L, maxFadeDuration),
            )
        }
    }
}
