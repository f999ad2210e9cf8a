package com.fenriro.sdk.veui.domain.music

import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.EqualizerEffect

/** An item of the equalizer list: how it shows, and the equalizer it applies (null: none). */
data class EqualizerEffectData(
    val effect: CheckableEffect,
    val equalizer: EqualizerEffect?,
)
