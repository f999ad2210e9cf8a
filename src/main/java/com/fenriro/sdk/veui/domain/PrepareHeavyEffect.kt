package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

internal fun EffectsManager.prepareHeavyEffect(effect: EditorMusicEffect) {
    // Flags ask only for preparation, without seeking or starting playback.
    updateEffect(
        effect = effect,
        seekToStart = false,
        playAfter = false,
        prepareOnly = true,
    )
}
