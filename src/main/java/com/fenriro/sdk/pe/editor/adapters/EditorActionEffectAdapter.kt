/*
 * Shows each photo editor effect as a button in a RecyclerView list, drawing its look from the
 * checked, effectApplied and available flags of a ListUIData wrapper. ListAdapter diffs each
 * submitted list with PhotoEditorActionEffectDiffCallback. onCreateViewHolder inflates one button
 * binding per holder, and onBindViewHolder passes the item at that position to the holder. The
 * holder sends clicks on available effects to onActionClicked.
 */
package com.fenriro.sdk.pe.editor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.pe.databinding.ItemPhotoEditorEffectButtonBinding
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

class EditorActionEffectAdapter(
    val onActionClicked: (PhotoEditorActionEffect) -> Unit
) : ListAdapter<ListUIData<PhotoEditorActionEffect>, EditorActionEffectAdapter.PhotoEditorActionEffectButtonViewHolder>(PhotoEditorActionEffectDiffCallback()) {

    inner class PhotoEditorActionEffectButtonViewHolder(
        private val itemViewBinding: ItemPhotoEditorEffectButtonBinding
    ) : RecyclerView.ViewHolder(itemViewBinding.root) {

        /**
         * Every bind sets each view property and the click listener again, because a recycled
         * holder still shows the previous item's values.
         */
        fun onBind(effect: ListUIData<PhotoEditorActionEffect>) {
            itemViewBinding.root.isActivated = effect.checked
            // isInvisible keeps the indicator's space in the layout, so the button's content does
            // not shift when the applied state changes.
            itemViewBinding.redIndicator.isInvisible = !effect.effectApplied
            val effectData = effect.data
            itemViewBinding.photoEditorEffectButtonIcon.setImageResource(effectData.iconResId)
            itemViewBinding.photoEditorEffectButtonLabel.text =
                if (effectData.nameResId != 0) {
                    itemViewBinding.root.context.getString(effectData.nameResId)
                } else {
                    effectData.name
                }

            // An unavailable effect is still bound and shown, at half opacity on both icon and
            // label, and its clicks are ignored below.
            val effectAlpha = if(effect.available) 1f else 0.5f
            itemViewBinding.photoEditorEffectButtonIcon.alpha = effectAlpha
            itemViewBinding.photoEditorEffectButtonLabel.alpha = effectAlpha
            itemViewBinding.root.setOneFirePerIntervalClickListener {
                // The lambda captures the item from this bind, so availability is read from that
                // item until the holder is bound again.
                if (effect.available) onActionClicked(effectData)
            }

        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoEditorActionEffectButtonViewHolder {
        val itemViewBinding = ItemPhotoEditorEffectButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PhotoEditorActionEffectButtonViewHolder(itemViewBinding)
    }

    override fun onBindViewHolder(holder: PhotoEditorActionEffectButtonViewHolder, position: Int) = holder.onBind(getItem(position))

}
