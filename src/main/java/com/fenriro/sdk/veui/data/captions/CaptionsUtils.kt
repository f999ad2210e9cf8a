package com.fenriro.sdk.veui.data.captions

import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import kotlin.math.abs

/** Timeline sums over caption effects. */
class CaptionsUtils {
    /**
     * The caption under [positionMs], else the caption that starts nearest to it; null when there
     * are no captions.
     */
    fun findClosestSeekPosition(positionMs: Int, effects: List<ObjectEffect>): ObjectEffect? {
        val captions = effects.filter { it.isCaptionEffect() }
        return captions.firstOrNull {
            positionMs >= it.startOnTimelineMs && positionMs <= (it as ObjectEffect.TextEffect).calculateRightCorner()
        } ?: captions.minByOrNull { abs(it.startOnTimelineMs - positionMs) }
    }
}

/** Where the caption ends on the timeline, in milliseconds. */
fun ObjectEffect.TextEffect.calculateRightCorner(): Long = startOnTimelineMs + effectDurationMs
