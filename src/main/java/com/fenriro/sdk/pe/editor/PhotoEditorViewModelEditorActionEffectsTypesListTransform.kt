/*
 * Flags each effect-type list entry as applied when its effect type is in the set of applied
 * types.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.EffectType
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffectType

internal class PhotoEditorViewModelEditorActionEffectsTypesListTransform {
    fun transform(
        effectsList: List<ListUIData<PhotoEditorActionEffectType>>,
        appliedEffectsTypes: Set<EffectType>
    ): List<ListUIData<PhotoEditorActionEffectType>> =
        effectsList.map {
            // copy leaves every other field of the item unchanged, so an empty set only clears the
            // applied flags.
            it.copy(
                effectApplied = appliedEffectsTypes.contains(it.data.effectType)
            )
        }
}
