/*
 * Groups the effect providers the editor offers, split by kind, with separate visual and
 * transition lists for auto cut. Every list defaults to empty, so callers set only the kinds they
 * supply.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider

data class EditorEffects(
    val visual: List<VideoEffectProvider<EffectDrawable>> = emptyList(),
    val time: List<VideoEffectProvider<EffectDrawable>> = emptyList(),
    val equalizer: List<VideoEffectProvider<EqualizerEffect>> = emptyList(),
    val transitions: List<TransitionEffectProvider<EffectDrawable>> = emptyList(),
    val autoCutVisual: List<VideoEffectProvider<EffectDrawable>> = emptyList(),
    val autoCutTransitions: List<TransitionEffectProvider<EffectDrawable>> = emptyList()
)
