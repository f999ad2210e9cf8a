/*
 * Shows a list of color ints as clickable swatches and passes the tapped color to the callback
 * given at construction. ListAdapter diffs each submitted list with EditTextColorDiffCallback.
 * onCreateViewHolder inflates one swatch binding per holder. onBindViewHolder then gives the color
 * at that position to the holder, which paints the swatch and wires the click.
 */
package com.fenriro.sdk.pe.editor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.pe.databinding.ItemTextEditColorBinding

class TextColorAdapter(private val onColorClicked: (color: Int) -> Unit) :
    ListAdapter<Int, TextColorAdapter.TextEditColorViewHolder>(EditTextColorDiffCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TextEditColorViewHolder {
        val view = ItemTextEditColorBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return TextEditColorViewHolder(view)
    }

    override fun onBindViewHolder(holder: TextEditColorViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    inner class TextEditColorViewHolder(private val itemViewBinding: ItemTextEditColorBinding) :
        RecyclerView.ViewHolder(itemViewBinding.root) {

        fun onBind(color: Int) {
            itemViewBinding.colorView.setColor(color)
            // The listener is replaced on every bind, so a recycled holder reports the color it
            // now shows.
            itemViewBinding.root.setOneFirePerIntervalClickListener {
                onColorClicked(color)
            }
        }
    }
}
