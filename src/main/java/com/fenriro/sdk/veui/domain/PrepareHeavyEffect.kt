package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect

internal fun EffectsManager.prepareHeavyEffect(effect: EditorMusicEffect) {
    // Updated in place, without selecting it.
    updateEffect(
        effect = effect,
        highlight = false,
    )
}
