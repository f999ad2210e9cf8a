/*
 * Lists caption languages as text rows built in code, colouring the selected one and passing the
 * clicked item to onClick; Diff lets ListAdapter work out which rows changed when a new list is
 * submitted.
 */
package com.fenriro.sdk.veui.ui.captions.adapters

import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.captions.data.CaptionsLanguageSelectionItem

/** The languages captions can be made in, by name; the selected one is highlighted. */
internal class CaptionsLanguageListAdapter(private val onClick: (CaptionsLanguageSelectionItem) -> Unit) :
    ListAdapter<CaptionsLanguageSelectionItem, CaptionsLanguageListAdapter.Holder>(Diff()) {

    class Holder(val view: TextView) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(
        TextView(parent.context).apply {
            /**
             * 12 dp on every side, converted to pixels: on a screen with density 2.0 this gives 24
             * px.
             */
            val padding = (12 * resources.displayMetrics.density).toInt()
            setPadding(padding, padding, padding, padding)
            layoutParams = RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT)
        }
    )

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        with(holder.view) {
            setText(item.captionsLanguage.resId)
            setTextColor(ContextCompat.getColor(context, if (item.isSelected) R.color.text_style_checked else R.color.text_on_video_white))
            // The click passes the item as it was bound, so its isSelected is the state shown on
            // screen, not an updated one.
            setOnClickListener { onClick(item) }
        }
    }

    private class Diff : DiffUtil.ItemCallback<CaptionsLanguageSelectionItem>() {
        /**
         * Rows are matched by language alone, so a change in isSelected counts as the same row
         * with new content and is rebound in place.
         */
        override fun areItemsTheSame(oldItem: CaptionsLanguageSelectionItem, newItem: CaptionsLanguageSelectionItem) =
            oldItem.captionsLanguage == newItem.captionsLanguage
        override fun areContentsTheSame(oldItem: CaptionsLanguageSelectionItem, newItem: CaptionsLanguageSelectionItem) = oldItem == newItem
    }
}
