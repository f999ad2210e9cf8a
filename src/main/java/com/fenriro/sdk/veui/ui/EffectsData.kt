package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.core.effects.Effect

/**
 * The effects of one list in the editor, and whether the list scrolls back to its start.
 */
data class EffectsData(
    val effects: List<Effect>,
    val scrollToPosition: Boolean
)
