/*
 * Decorates each adjust-list item for display: disabled turns off availability for every row, the
 * picked effect is checked, and items whose id matches an applied ADJUST effect are marked
 * applied.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.EffectType
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

internal class PhotoEditorViewModelAdjustEffectsListTransform {

    fun transform(
        adjustList: List<ListUIData<PhotoEditorActionEffect>>,
        appliedEffect: PhotoEditorActionEffect?,
        appliedEffects: List<PhotoEditorActionEffect>,
        disabled: Boolean
    ): List<ListUIData<PhotoEditorActionEffect>> {
        // Only ADJUST entries count, and collecting the ids into a set makes each per-item lookup
        // constant time.
        val appliedAdjustmentsIds = appliedEffects
            .filter { it.effectType == EffectType.ADJUST }
            .map { it.effectId }
            .toSet()

        return adjustList.mapIndexed { _, item ->
            val isApplied = item.data.effectId in appliedAdjustmentsIds
            // Example: with disabled false, picked id 3 and applied ADJUST ids {1, 3}, item 3 is
            // available, checked and applied, while item 2 is only available.
            item.copy(
                item.data,
                available = !disabled,
                checked = item.data.effectId == appliedEffect?.effectId,
                effectApplied = isApplied,
            )
        }
    }
}
