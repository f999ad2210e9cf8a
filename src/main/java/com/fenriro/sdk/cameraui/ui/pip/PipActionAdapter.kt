/*
 * Shows PipLayoutAction items as TitledImageView cells in a RecyclerView list. Each cell is sized
 * to a third of widthOfLayout minus its own horizontal margins. onCreateViewHolder sizes the cell,
 * and ActionViewHolder attaches one click listener per holder. onBind writes the icon, text and
 * tag for the current action. A click reads the action back from the view's tag and passes it to
 * onActionClicked.
 */
package com.fenriro.sdk.cameraui.ui.pip

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.domain.PipLayoutAction
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.widget.TitledImageView

class PipActionAdapter(
    private val widthOfLayout: Int,
    private val onActionClicked: (PipLayoutAction) -> Unit
) : ListAdapter<PipLayoutAction, AbstractViewHolder<out PipLayoutAction>>(DIFF_CALLBACK) {

    companion object {
        /**
         * Divisor for the item width. Three items together fill widthOfLayout.
         */
        private const val NUM_LAYOUT_ACTIONS = 3
    }

    init {
        // Ids come from getItemId, so two equal actions get the same id.
        setHasStableIds(true)
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<PipLayoutAction> {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.item_pip_action, parent, false)
        // Example: widthOfLayout 1000 with 8 px start and end margins gives 1000 / 3 - 8 - 8 =
        // 317. The remainder of the integer division is dropped. A margin counts as 0 when the
        // params are not MarginLayoutParams.
        val layoutParams = view.layoutParams as ViewGroup.LayoutParams
        // Each item takes an equal share of the layout width, minus its horizontal margins
        layoutParams.width = ((widthOfLayout / NUM_LAYOUT_ACTIONS) -
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let(MarginLayoutParamsCompat::getMarginEnd).orDefault() -
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.let(MarginLayoutParamsCompat::getMarginStart).orDefault()
                )
        view.layoutParams = layoutParams
        return ActionViewHolder(view)
    }

    /**
     * Every holder here is an ActionViewHolder, so the unchecked cast back to PipLayoutAction
     * holds.
     */
    override fun onBindViewHolder(
        holder: AbstractViewHolder<out PipLayoutAction>,
        position: Int
    ) {
        (holder as AbstractViewHolder<PipLayoutAction>).onBind(getItem(position))
    }

    override fun getItemId(position: Int): Long = getItem(position).hashCode().toLong()


    private inner class ActionViewHolder(view: View) : AbstractViewHolder<PipLayoutAction>(view) {
        // The root of item_pip_action must be a TitledImageView, or this cast throws.
        private val actionView: TitledImageView = view as TitledImageView

        init {
            // The listener reads the tag rather than capturing an item, so a recycled holder
            // reports whatever action is bound now. Before the first bind the tag is null and the
            // click is ignored.
            actionView.setOneFirePerIntervalClickListener {
                (it.tag as? PipLayoutAction)?.let {
                    onActionClicked(it)
                }
            }
        }

        override fun onBind(data: PipLayoutAction) {
            actionView.setImageResource(data.iconRes)
            actionView.setDescription(actionView.context.getString(data.stringRes))
            // Read back by the click listener set in init.
            actionView.tag = data
        }
    }
}

/**
 * Turns a null margin into 0.
 */
private fun Int?.orDefault(): Int = this ?: 0

/**
 * Both checks use equality, so a changed action counts as a removal plus an insertion.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<PipLayoutAction>() {
    override fun areItemsTheSame(oldItem: PipLayoutAction, newItem: PipLayoutAction) = oldItem == newItem

    override fun areContentsTheSame(oldItem: PipLayoutAction, newItem: PipLayoutAction) = oldItem == newItem
}
