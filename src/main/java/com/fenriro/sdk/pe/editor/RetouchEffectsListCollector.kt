/*
 * Rebuilds the retouch effects list so each row reflects the applied set, the enabled flag and the
 * current selection.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

class RetouchEffectsListCollector(private val viewModel: PhotoEditorViewModel) {
    suspend operator fun invoke(
        list: List<ListUIData<PhotoEditorActionEffect>>,
        set: Set<PhotoEditorActionEffect>,
        enabled: Boolean,
        effect: PhotoEditorActionEffect?
    ): List<ListUIData<PhotoEditorActionEffect>> {
        // Every row is rebuilt: applied rows take the matching set element, so its stored values
        // replace the catalog ones, while the row's flags are refreshed.
        return list.map { data ->
            var appliedEffect: PhotoEditorActionEffect? = null
            // The first set element with the same effectId wins; isApplied below uses the same
            // match.
            for (element in set) {
                if (data.data.effectId == element.effectId) {
                    appliedEffect = element
                    break
                }
            }
            val isApplied = set.any { it.effectId == data.data.effectId }
            val effectId = data.data.effectId
            val selectedEffectId = effect?.effectId
            val areEqual: Boolean = effectId == selectedEffectId
            var modifiedData = data.data
            // Auto retouch that is not applied yet gets a value derived from the current list and applied set
            if (data.data.effectId == "Retouch/Auto") {
                if (appliedEffect == null) {
                    modifiedData = data.data.copy(defaultValue = viewModel.calculateAutoRetouchValue(list, set))
                    appliedEffect = modifiedData
                }
            } else if (appliedEffect == null) {
                appliedEffect = modifiedData
            }
            // All branches above leave appliedEffect non-null, so the check does not throw;
            // checked marks only the row matching the selected effect's id.
            data.copy(data = checkNotNull(appliedEffect), available = enabled, checked = areEqual, effectApplied = isApplied)
        }
    }
}
