package com.fenriro.sdk.veui.ui.textstyle

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.render.text.TextStyleGroup
import com.fenriro.sdk.veui.R

/** The groups of text styles by name; the checked group's name stands out. */
internal class TextStyleGroupAdapter(onClick: (CheckableData<TextStyleGroup>) -> Unit) :
    CheckableNameAdapter<TextStyleGroup>({ it.stringResource }, { _, group -> onClick(group) })

/** Items by name ([nameRes]) as plain texts; the checked item's name stands out. A tap hands on the view and the item. */
open class CheckableNameAdapter<T>(
    private val nameRes: (T) -> Int,
    private val onClick: (View, CheckableData<T>) -> Unit
) : ListAdapter<CheckableData<T>, CheckableNameAdapter.Holder>(CheckableDiff()) {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        TextView(parent.context).apply {
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
        }
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        with(holder.view) {
            setText(nameRes(item.data))
            setTextColor(ContextCompat.getColor(context, if (item.checked) R.color.text_style_checked else R.color.text_on_video_white))
            setOnClickListener { onClick(it, item) }
        }
    }
}

/** Items are the same when they hold the same data; their contents, when checked alike too. */
internal class CheckableDiff<T> : DiffUtil.ItemCallback<CheckableData<T>>() {
    override fun areItemsTheSame(oldItem: CheckableData<T>, newItem: CheckableData<T>) = oldItem.data == newItem.data
    override fun areContentsTheSame(oldItem: CheckableData<T>, newItem: CheckableData<T>) = oldItem == newItem
}
