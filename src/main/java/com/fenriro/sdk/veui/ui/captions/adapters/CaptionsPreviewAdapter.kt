package com.fenriro.sdk.veui.ui.captions.adapters

import android.graphics.Typeface
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.ui.textstyle.CheckableDiff

/**
 * The captions' lines in time order; the checked one (under the playhead) stands out. The last
 * line is [listHeight] tall, so that every line can be scrolled to the top of the list.
 */
internal class CaptionsPreviewAdapter(private val listHeight: Int) :
    ListAdapter<CheckableData<CaptionsData>, CaptionsPreviewAdapter.Holder>(CheckableDiff()) {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        TextView(parent.context).apply {
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val caption = getItem(position)
        with(holder.view) {
            text = caption.data.text
            minHeight = if (position == itemCount - 1) listHeight else 0
            setTypeface(null, if (caption.checked) Typeface.BOLD else Typeface.NORMAL)
            setTextColor(ContextCompat.getColor(context, if (caption.checked) R.color.text_on_video_white else R.color.text_style_unchecked))
        }
    }
}
