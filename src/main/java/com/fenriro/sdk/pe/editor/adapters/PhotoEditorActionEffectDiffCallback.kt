package com.fenriro.sdk.pe.editor.adapters

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

class PhotoEditorActionEffectDiffCallback : DiffUtil.ItemCallback<ListUIData<PhotoEditorActionEffect>>() {

    override fun areItemsTheSame(
        oldItem: ListUIData<PhotoEditorActionEffect>,
        newItem: ListUIData<PhotoEditorActionEffect>
    ): Boolean {
        // Rows are matched by effectId; a new value or state of the same effect is a content update.
        return oldItem.data.effectId == newItem.data.effectId
    }

    override fun areContentsTheSame(
        oldItem: ListUIData<PhotoEditorActionEffect>,
        newItem: ListUIData<PhotoEditorActionEffect>
    ): Boolean {
        return oldItem == newItem
    }
}
