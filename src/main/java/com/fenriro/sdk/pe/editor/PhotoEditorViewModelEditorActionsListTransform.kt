/*
 * Marks each editor action as applied when an equal action is in the applied set; membership
 * relies on the action's equals and hashCode.
 */
package com.fenriro.sdk.pe.editor

import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorAction

internal class PhotoEditorViewModelEditorActionsListTransform {
    fun transform(
        editorActionsList: List<ListUIData<PhotoEditorAction>>,
        appliedActions: Set<PhotoEditorAction>
    ): List<ListUIData<PhotoEditorAction>> =
        editorActionsList.map {
            it.copy(
                effectApplied = appliedActions.contains(it.data)
            )
        }
}
