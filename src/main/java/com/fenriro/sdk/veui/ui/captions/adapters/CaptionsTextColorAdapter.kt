package com.fenriro.sdk.veui.ui.captions.adapters

import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.R

/**
 * Colour resources shown as swatches [margin] apart; the selected one is larger. Clicks report
 * the colour resource; selection changes only through [select], [resetSelection] and
 * [unselectAll].
 */
internal class CaptionsTextColorAdapter(private val margin: Int, private val onClick: (Int) -> Unit) :
    ListAdapter<Int, CaptionsTextColorAdapter.Holder>(Diff()) {

    class Holder(val view: View) : RecyclerView.ViewHolder(view)

    private var selectedColor: Int? = null

    /** The position of the selected colour, -1 when none is selected. */
    val selectedColorIndex: Int
        get() = currentList.indexOf(selectedColor)

    /** The selected colour resource, or the first when none is selected. */
    fun getSelectedColor(): Int = selectedColor ?: currentList.first()

    fun select(color: Int) {
        selectedColor = color
        notifyDataSetChanged()
    }

    /** Selects the first colour again. */
    fun resetSelection() = select(currentList.first())

    fun unselectAll() {
        selectedColor = null
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(View(parent.context))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val color = getItem(position)
        with(holder.view) {
            val size = resources.getDimension(
                if (color == selectedColor) R.dimen.text_color_size_selected else R.dimen.text_color_size_unselected
            ).toInt()
            layoutParams = RecyclerView.LayoutParams(size, size).apply { setMargins(margin, margin, margin, margin) }
            setBackgroundColor(ContextCompat.getColor(context, color))
            setOnClickListener { onClick(color) }
        }
    }

    private class Diff : DiffUtil.ItemCallback<Int>() {
        override fun areItemsTheSame(oldItem: Int, newItem: Int) = oldItem == newItem
        override fun areContentsTheSame(oldItem: Int, newItem: Int) = oldItem == newItem
    }
}
