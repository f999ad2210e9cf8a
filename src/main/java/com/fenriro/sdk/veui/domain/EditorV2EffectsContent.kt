package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper

/**
 * What the V2 editor shows and plays: the effects on the timeline, the number of timeline rows,
 * the durations of the videos and the effects handed to the player.
 */
data class EditorV2EffectsContent(
    val timelineEffects: List<TimedEffect>,
    val timelineCount: Int,
    val durationHelper: DurationHelper,
    val playbackEffects: Effects,
)
