package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

/**
 * Add [result] effect to [effects] and notify it
 */
internal fun EffectsManager.addAudioTrackEffect(result: EditorMusicEffect, effects: List<TimedEffect>) {
    // Select this effect
    selectEffect(result)

    // Add music effects
    addMusicEffect(result)

    // Notify content effects
    notifyContent(effects + result, true)
}
