/*
 * Pairs an effect type with its label string resource and reset script.
 */
package com.fenriro.sdk.pe.editor.data

import androidx.annotation.StringRes

data class PhotoEditorActionEffectType(
    @StringRes val nameResId: Int = 0,
    val effectType: EffectType,
    val resetCallJS: String = ""
)
