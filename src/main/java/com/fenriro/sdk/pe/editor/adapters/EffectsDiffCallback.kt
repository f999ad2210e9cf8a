package com.fenriro.sdk.pe.editor.adapters

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

class EffectsDiffCallback : DiffUtil.ItemCallback<ListUIData<PhotoEditorActionEffect>>() {

    override fun areItemsTheSame(
        oldItem: ListUIData<PhotoEditorActionEffect>,
        newItem: ListUIData<PhotoEditorActionEffect>
    ): Boolean {
        return oldItem.data.effectId == newItem.data.effectId
    }

    override fun areContentsTheSame(
        oldItem: ListUIData<PhotoEditorActionEffect>,
        newItem: ListUIData<PhotoEditorActionEffect>
    ): Boolean {
        return oldItem == newItem
    }

    /**
     * True when only the checked or available state changed, so EffectsAdapter rebinds just the
     * selection; null asks for a full bind.
     */
    override fun getChangePayload(
        oldItem: ListUIData<PhotoEditorActionEffect>,
        newItem: ListUIData<PhotoEditorActionEffect>
    ): Any? = if (oldItem.data == newItem.data) true else null
}
