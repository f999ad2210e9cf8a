package com.fenriro.sdk.pe.editor.data

/**
 * The data class represents settings of a 'Clear Effects' button.
 * Indicates whether the button is active and indicates the button's type
 *
 * @property isActive true is active state, false is inactive
 * @property isResetButton true - the button acts as a 'Reset' button, false - as a 'Clear effects' button
 *
 */
data class ClearEffectsData(
    var isActive: Boolean = false,
    var isResetButton: Boolean = true
)
