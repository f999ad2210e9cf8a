/*
 * Shows a list of interaction types as square image tiles in a RecyclerView and sends taps to a
 * callback. onCreateViewHolder inflates and sizes each tile, and onBindViewHolder passes the type
 * at that position to the inner holder. The holder then sets the tile's image and click listener,
 * and the listener returns that type.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.layoutInflater
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.getBgResIdForInteractionType

class EditorInteractionsAdapter(
    private val itemSize: Int,
    private val interactionsList: List<InteractionOnVideoType>,
    private val onItemClickListener: (InteractionOnVideoType) -> Unit
) : RecyclerView.Adapter<EditorInteractionsAdapter.InteractionViewHolder>() {

    override fun getItemCount() = interactionsList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): InteractionViewHolder {
        // The view is inflated without being attached to the parent. Its layout params are then
        // replaced with a square of itemSize by itemSize.
        return parent.context.layoutInflater
            .inflate(R.layout.item_interaction, parent, false)
            .apply { layoutParams = ViewGroup.LayoutParams(itemSize, itemSize) }
            .let { InteractionViewHolder(it) }
    }

    override fun onBindViewHolder(holder: InteractionViewHolder, position: Int) {
        holder.onBind(interactionsList[position])
    }

    inner class InteractionViewHolder(itemView: View) : AbstractViewHolder<InteractionOnVideoType>(itemView) {
        override fun onBind(data: InteractionOnVideoType) {
            itemView.apply {
                // The root view of item_interaction must be an AppCompatImageView for this cast to
                // succeed.
                this as AppCompatImageView

                setImageResource(getBgResIdForInteractionType(data, context))

                // The listener is set again on every bind, so a recycled tile reports the type it
                // currently shows.
                setOnClickListener {
                    onItemClickListener(data)
                }
            }
        }
    }
}
