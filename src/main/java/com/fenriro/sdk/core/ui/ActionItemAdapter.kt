/*
 * Binds a list of ActionItem values to TitledImageView cells inflated from layout_item_action;
 * ListAdapter diffs each submitted list with DIFF_CALLBACK and rebinds only cells that changed.
 * Each bind sets icon, title, enabled state and alpha, and installs a throttled click listener
 * that forwards the item to onItemClick.
 */
package com.fenriro.sdk.core.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.widget.TitledImageView

/**
 * Shows action items as icons with a title below; a click on an enabled item is passed to
 * [onItemClick].
 */
class ActionItemAdapter(
    private val onItemClick: (ActionItem) -> Unit
) : ListAdapter<ActionItem, AbstractViewHolder<ActionItem>>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<ActionItem> {
        // The inflated root is cast to TitledImageView, so the root of that layout must be one, or
        // this throws ClassCastException.
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.layout_item_action, parent, false) as TitledImageView
        return ActionViewHolder(view)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<ActionItem>, position: Int) {
        holder.onBind(getItem(position))
    }

    private inner class ActionViewHolder(
        private val actionView: TitledImageView
    ) : AbstractViewHolder<ActionItem>(actionView) {

        override fun onBind(data: ActionItem) {
            actionView.setImageResource(data.iconRes)
            actionView.setDescription(actionView.context.getString(data.titleRes))
            actionView.isEnabled = data.isEnabled
            actionView.alpha = if (data.isEnabled) ENABLED_ALPHA else DISABLED_ALPHA
            // Set on every bind, so a recycled view reports its current item.
            actionView.setOneFirePerIntervalClickListener {
                // The captured item decides, so a disabled item never reaches onItemClick,
                // whatever the view does with the click.
                if (data.isEnabled) {
                    onItemClick(data)
                }
            }
        }
    }

    companion object {
        private const val ENABLED_ALPHA = 1f
        private const val DISABLED_ALPHA = 0.4f

        private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ActionItem>() {
            // Identity is the concrete class alone: two items of the same class count as the same
            // item, and only the content check below decides whether it is redrawn.
            override fun areItemsTheSame(oldItem: ActionItem, newItem: ActionItem): Boolean =
                oldItem::class == newItem::class

            // Compares just the three values onBind shows, so a change elsewhere in an item does
            // not cause a rebind.
            override fun areContentsTheSame(oldItem: ActionItem, newItem: ActionItem): Boolean =
                oldItem.iconRes == newItem.iconRes &&
                        oldItem.titleRes == newItem.titleRes &&
                        oldItem.isEnabled == newItem.isEnabled
        }
    }
}
