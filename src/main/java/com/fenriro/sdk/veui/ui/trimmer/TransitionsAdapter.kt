/*
 * Shows transition effects as checkable tiles and reports the tapped provider through
 * onTransitionSelected. ListAdapter diffs submitted lists with DIFF_CALLBACK, matching rows by
 * provider. Each bind marks the thumb and title as activated when the row is checked, sets the
 * thumbnail, and shows a title only when the provider has one. The bound provider is kept in the
 * parent view's tag, and the listener installed once in init reads it back on tap.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.effects.ve.transitions.TransitionEffectProvider
import com.fenriro.sdk.veui.databinding.ItemTransitionBinding

internal class TransitionsAdapter(
    private val onTransitionSelected: (TransitionEffectProvider<EffectDrawable>) -> Unit
) : ListAdapter<CheckableData<TransitionEffectProvider<EffectDrawable>>, AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>>(
    DIFF_CALLBACK
) {
    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The id follows the wrapper's hashCode, so equal wrappers share an id.
        return getItem(position).hashCode().toLong()
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>> {
        return TransitionViewHolder(
            ItemTransitionBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>, position: Int) {
        holder.onBind(getItem(position))
    }

    private inner class TransitionViewHolder(private val viewBinding: ItemTransitionBinding) :
        AbstractViewHolder<CheckableData<TransitionEffectProvider<EffectDrawable>>>(viewBinding.root) {
        init {
            // Because of generic erasure, the cast only checks that the tag is a
            // TransitionEffectProvider. The EffectDrawable type argument is not verified, and a
            // null or foreign tag is ignored.
            viewBinding.transitionParent.setOneFirePerIntervalClickListener {
                @Suppress("UNCHECKED_CAST")
                (it.tag as? TransitionEffectProvider<EffectDrawable>)?.let(onTransitionSelected)
            }
        }

        override fun onBind(data: CheckableData<TransitionEffectProvider<EffectDrawable>>) {
            val transitionProvider = data.data
            // The checked flag is applied to both the thumb and the title so that their
            // activated-state drawables and colors switch together.
            viewBinding.transitionItemThumb.isActivated = data.checked
            viewBinding.transitionItemImage.setImageResource(transitionProvider.thumbRes)
            // A titleRes of 0 means there is no title. The view is hidden and setText is skipped,
            // because 0 is not a valid resource id and would throw.
            viewBinding.transitionItemTitle.visibility = if (transitionProvider.titleRes != 0) {
                View.VISIBLE
            } else {
                View.GONE
            }
            viewBinding.transitionItemTitle.isActivated = data.checked
            if (transitionProvider.titleRes != 0) {
                viewBinding.transitionItemTitle.setText(transitionProvider.titleRes)
            }
            // The tag must be refreshed on every bind, since the click listener from init reports
            // whatever is stored here.
            viewBinding.transitionParent.tag = transitionProvider
        }
    }
}

/**
 * Rows are matched by provider, so toggling checked is treated as a content change of the same row
 * and rebinds it in place.
 */
private val DIFF_CALLBACK =
    object : DiffUtil.ItemCallback<CheckableData<TransitionEffectProvider<EffectDrawable>>>() {
        override fun areItemsTheSame(
            oldItem: CheckableData<TransitionEffectProvider<EffectDrawable>>,
            newItem: CheckableData<TransitionEffectProvider<EffectDrawable>>
        ): Boolean {
            return oldItem.data == newItem.data
        }

        override fun areContentsTheSame(
            oldItem: CheckableData<TransitionEffectProvider<EffectDrawable>>,
            newItem: CheckableData<TransitionEffectProvider<EffectDrawable>>
        ): Boolean {
            return oldItem == newItem
        }
    }
