/*
 * Derives the clear-effects button state for the current effect type: active when any applied
 * effect has that type, reversible only for RETOUCH and ADJUST.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.ClearEffectsData
import com.fenriro.sdk.pe.editor.data.EffectType
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

internal class PhotoEditorViewModelClearEffectsButtonStateTransform {
    fun transform(
        appliedEffects: List<PhotoEditorActionEffect>,
        currentEffectType: EffectType
    ): ClearEffectsData {
        // An empty applied list yields an inactive button.
        val isActive = appliedEffects.map { it.effectType }.toSet().contains(currentEffectType)
        val isReversible =
            (currentEffectType == EffectType.RETOUCH) || (currentEffectType == EffectType.ADJUST)
        return ClearEffectsData(isActive, isReversible)
    }
}
