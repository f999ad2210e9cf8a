/*
 * Tells DiffUtil how to match effect type rows between lists: rows are the same item when their
 * effectType matches, and their content is unchanged when the ListUIData wrappers are equal.
 */
package com.fenriro.sdk.pe.editor.adapters

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffectType

class PhotoEditorEffectTypeDiffCallback : DiffUtil.ItemCallback<ListUIData<PhotoEditorActionEffectType>>() {

    override fun areItemsTheSame(
            oldItem: ListUIData<PhotoEditorActionEffectType>,
            newItem: ListUIData<PhotoEditorActionEffectType>
    ): Boolean {
        // Matching on effectType means each type should appear at most once in a list, or DiffUtil
        // may pair the wrong rows.
        return oldItem.data.effectType == newItem.data.effectType
    }

    override fun areContentsTheSame(
            oldItem: ListUIData<PhotoEditorActionEffectType>,
            newItem: ListUIData<PhotoEditorActionEffectType>
    ): Boolean {
        // Whether a change in checked or effectApplied triggers a rebind depends on ListUIData's
        // equals comparing those flags.
        return oldItem == newItem
    }
}
