/*
 * Lists the typefaces available for on-video text as selectable rows, each showing its name drawn
 * in that typeface. DiffCallback matches entries by their TextOnVideoTypeface value and returns a
 * true payload when only the checked flag differs. The payload bind then restyles the row's
 * selection without resetting its typeface and text. A row tap passes its TextOnVideoTypeface to
 * onItemClick, and the caller then submits a list with the new checked states.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemEditorTextTeypefaceBinding
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface

internal class EditorV2TextTypefaceAdapter(private val onItemClick: (TextOnVideoTypeface) -> Unit) :
    ListAdapter<CheckableData<TextOnVideoTypeface>, EditorV2TextTypefaceAdapter.ViewHolder>(DiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemEditorTextTeypefaceBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(getItem(position))
    }

    /**
     * An empty payload list delegates to the full bind through the base class; a true payload,
     * produced by getChangePayload, refreshes only the highlight colors.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if(payloads[0] == true) {
            // Only the checked state changed, so just rebind the selection
            holder.bindSelectedState(getItem(position).checked)
        }
    }

    inner class ViewHolder(private val binding: ItemEditorTextTeypefaceBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * The click lambda captures typefaceData at bind time; a payload-only rebind keeps that
         * lambda, which still fits because the matched entry has an equal data value.
         */
        fun onBind(typefaceData: CheckableData<TextOnVideoTypeface>) {
            with(binding) {
                root.setOnClickListener {
                    onItemClick(typefaceData.data)
                }

                // Each name is rendered in its own typeface, so the row previews how the text will
                // look.
                textView.apply {
                    typeface = typefaceData.data.typeface
                    text = typefaceData.data.name
                }
                bindSelectedState(typefaceData.checked)
            }

        }

        /**
         * Selected rows get black text on bg_text_selected_background, while unselected rows get
         * white text on a transparent background; both properties are set every time so recycled
         * views never keep a stale highlight.
         */
        fun bindSelectedState(isSelected: Boolean) {
            binding.textView.setTextColor(
                ContextCompat.getColor(
                    binding.textView.context,
                    if (isSelected) R.color.black else R.color.white
                )
            )

            binding.root.setBackgroundResource(
                if (isSelected) R.drawable.bg_text_selected_background else android.R.color.transparent
            )
        }

    }

    private class DiffCallback : DiffUtil.ItemCallback<CheckableData<TextOnVideoTypeface>>() {
        override fun areItemsTheSame(oldItem: CheckableData<TextOnVideoTypeface>, newItem: CheckableData<TextOnVideoTypeface>): Boolean {
            // Entries are the same item when their TextOnVideoTypeface values are equal, whatever
            // their checked flags.
            return oldItem.data == newItem.data
        }

        override fun areContentsTheSame(oldItem: CheckableData<TextOnVideoTypeface>, newItem: CheckableData<TextOnVideoTypeface>): Boolean {
            return oldItem == newItem
        }

        override fun getChangePayload(oldItem: CheckableData<TextOnVideoTypeface>, newItem: CheckableData<TextOnVideoTypeface>): Any? {
            // A checked-flag difference returns true to trigger the partial bind; returning null
            // for any other change makes RecyclerView rebind the row fully.
            if(oldItem.checked != newItem.checked) return true
            return null
        }
    }
}
