/*
 * Shows suggested interests as tappable text rows. Each bind sets the text, tints the row's left
 * drawable and attaches a listener that looks up the tapped item in the current list and passes it
 * to the callback.
 */
package com.fenriro.sdk.veui.ui

import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.getLayoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InterestData

internal class SuggestedInterestsAdapter :
    ListAdapter<InterestData, AbstractViewHolder<InterestData>>(DIFF_CALLBACK) {

    /**
     * A no-op until set. The click handler reads it on each tap, so reassigning it needs no
     * rebind.
     */
    var onInterestClick: (InterestData) -> (Unit) = {}

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<InterestData> {
        return InterestDataViewHolder(
            parent.context.getLayoutInflater()
                .inflate(R.layout.item_interest, parent, false)
        )
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<InterestData>, position: Int) {
        holder.onBind(currentList[position])
    }

    inner class InterestDataViewHolder(view: View) :
        AbstractViewHolder<InterestData>(view) {

        override fun onBind(data: InterestData) {
            // Requires the item_interest root to be an AppCompatTextView with a left compound
            // drawable.
            val item = itemView as AppCompatTextView
            val adapter = this@SuggestedInterestsAdapter

            item.text = data.interest

            item.compoundDrawables[0].colorFilter = PorterDuffColorFilter(
                ContextCompat.getColor(item.context, R.color.interaction_on_video_interest_item_color),
                PorterDuff.Mode.SRC_ATOP
            )

            item.setOnClickListener {
                // getOrNull drops taps while the position is -1 or past the end of the list.
                adapter.currentList.getOrNull(adapterPosition)?.let { adapter.onInterestClick.invoke(it) }
            }
        }
    }

}

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<InterestData>() {
    // Both checks use equals, so a changed interest is diffed as a removal plus an insertion.
    override fun areItemsTheSame(oldItem: InterestData, newItem: InterestData) = oldItem == newItem

    override fun areContentsTheSame(oldItem: InterestData, newItem: InterestData) = oldItem == newItem
}
