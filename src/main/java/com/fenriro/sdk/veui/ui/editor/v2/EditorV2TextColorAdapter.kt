/*
 * Shows a row of selectable text colors, where each entry holds a color resource id and a checked
 * flag. Lists passed to submitList are diffed by DiffCallback, which matches entries by resource
 * id and emits a true payload when the checked flag flips. That payload makes the bind only resize
 * the swatch instead of rebinding it fully. Clicks report the resource id to onItemClick, and the
 * adapter itself never changes which entry is checked.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemEditorTextColorBinding

internal class EditorV2TextColorAdapter(private val onItemClick: (Int) -> Unit) :
    ListAdapter<CheckableData<Int>, EditorV2TextColorAdapter.ViewHolder>(DiffCallback()) {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemEditorTextColorBinding.inflate(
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
     * With no payloads the base call falls back to the two-argument bind; a true payload means the
     * same color only toggled its checked flag.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if(payloads[0] == true) {
            // Only the checked state changed, so just rebind the selection
            holder.bindSelectedState(getItem(position).checked)
        }
    }

    inner class ViewHolder(private val binding: ItemEditorTextColorBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * color.data is a color resource id, resolved against the item's context before painting
         * the swatch; the click handler hands back that id, not the resolved color value.
         */
        fun onBind(color: CheckableData<Int>) {
            with(binding) {
                colorView.setColor(ContextCompat.getColor(root.context,color.data))
                root.setOneFirePerIntervalClickListener { onItemClick(color.data) }
                bindSelectedState(color.checked)
            }

        }

        /**
         * Selection is shown only by size: the swatch takes text_color_size_selected or
         * text_color_size_unselected, truncated to whole pixels by toInt.
         */
        fun bindSelectedState(isSelected: Boolean) {
            with(binding.colorView) {
                val size = context.resources.getDimension(
                    if (isSelected) R.dimen.text_color_size_selected else R.dimen.text_color_size_unselected
                ).toInt()
                layoutParams.apply {
                    height = size
                    width = size
                }.run {
                    // Assigning layoutParams back, rather than only mutating them in place, makes
                    // the view request a new layout so the new size appears.
                    layoutParams = this
                }
            }
        }
    }

    private class DiffCallback : DiffUtil.ItemCallback<CheckableData<Int>>() {
        override fun areItemsTheSame(oldItem: CheckableData<Int>, newItem: CheckableData<Int>): Boolean {
            // Identity is the color resource id, so two entries with the same id count as one item
            // whose contents may have changed.
            return oldItem.data == newItem.data
        }

        override fun areContentsTheSame(oldItem: CheckableData<Int>, newItem: CheckableData<Int>): Boolean {
            return oldItem == newItem
        }

        override fun getChangePayload(oldItem: CheckableData<Int>, newItem: CheckableData<Int>): Any? {
            // Example: an entry with the same id going from checked false to true yields true,
            // which the payload bind turns into a bindSelectedState call; any other change yields
            // null and a full rebind.
            if(oldItem.checked != newItem.checked) return true
            return null
        }
    }
}
