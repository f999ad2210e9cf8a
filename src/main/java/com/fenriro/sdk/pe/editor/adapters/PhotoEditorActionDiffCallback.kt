/*
 * Tells DiffUtil how to match PhotoEditorAction rows between two lists: rows are the same item
 * when their nameResId matches, and their content is unchanged when the ListUIData wrappers are
 * equal.
 */
package com.fenriro.sdk.pe.editor.adapters

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorAction

class PhotoEditorActionDiffCallback : DiffUtil.ItemCallback<ListUIData<PhotoEditorAction>>() {

    override fun areItemsTheSame(
        oldItem: ListUIData<PhotoEditorAction>,
        newItem: ListUIData<PhotoEditorAction>
    ): Boolean {
        // Identity is the label resource, so two actions sharing a nameResId would be matched as
        // one row.
        return oldItem.data.nameResId == newItem.data.nameResId
    }

    override fun areContentsTheSame(
        oldItem: ListUIData<PhotoEditorAction>,
        newItem: ListUIData<PhotoEditorAction>
    ): Boolean {
        // Relies on ListUIData's equals, so a change in checked or effectApplied counts as changed
        // content only if equals compares those flags.
        return oldItem == newItem
    }
}
