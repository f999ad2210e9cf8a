package com.fenriro.sdk.veui.ui.editing

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.textstyle.CheckableDiff

/** The V2 editor's effect types by name; the checked type stands out. A tap hands on the view and its type. */
class EffectTypeAdapter(private val onClick: (View, EffectType) -> Unit) :
    ListAdapter<CheckableData<EffectType>, EffectTypeAdapter.Holder>(CheckableDiff()) {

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
            setText(item.data.stringRes)
            setTextColor(ContextCompat.getColor(context, if (item.checked) R.color.text_style_checked else R.color.text_on_video_white))
            setOnClickListener { onClick(it, item.data) }
        }
    }
}
