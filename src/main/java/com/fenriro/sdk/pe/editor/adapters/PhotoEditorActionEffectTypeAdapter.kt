/*
 * Shows effect types as text tabs in a RecyclerView, marking the checked one as activated and
 * showing an indicator when an effect of that type is applied. ListAdapter diffs lists with
 * PhotoEditorEffectTypeDiffCallback. onCreateViewHolder inflates each row and onBindViewHolder
 * binds the item at that position. Every tap on a row is forwarded to onActionClicked.
 */
package com.fenriro.sdk.pe.editor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.pe.databinding.ItemPhotoEditorActionEffectTypeBinding
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffectType

class PhotoEditorActionEffectTypeAdapter(
    private val onActionClicked: (PhotoEditorActionEffectType) -> Unit
) : ListAdapter<ListUIData<PhotoEditorActionEffectType>, PhotoEditorActionEffectTypeAdapter.PhotoEditorActionEffectTypeViewHolder>(PhotoEditorEffectTypeDiffCallback()) {

    inner class PhotoEditorActionEffectTypeViewHolder(
        private val itemViewBinding: ItemPhotoEditorActionEffectTypeBinding
    ) : RecyclerView.ViewHolder(itemViewBinding.root) {

        /**
         * Sets the label, activated state, listener and indicator on every bind, so a recycled row
         * shows no stale state.
         */
        fun onBind(action: ListUIData<PhotoEditorActionEffectType>) {
            // Unlike the effect button adapter, there is no fallback for a nameResId of 0, so
            // every type here needs a valid string resource.
            itemViewBinding.effectTypeLabel.text = itemViewBinding.root.context.getString(action.data.nameResId)
            itemViewBinding.effectTypeLabel.isActivated = action.checked
            // No check on checked here, so tapping the already selected type still calls
            // onActionClicked.
            itemViewBinding.root.setOnClickListener {
                onActionClicked(action.data)
            }
            // The indicator turns invisible, not gone, so the label keeps its position whether or
            // not an effect is applied.
            itemViewBinding.redIndicator.isInvisible = !action.effectApplied
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoEditorActionEffectTypeViewHolder {
        val itemViewBinding = ItemPhotoEditorActionEffectTypeBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PhotoEditorActionEffectTypeViewHolder(itemViewBinding)
    }

    override fun onBindViewHolder(holder: PhotoEditorActionEffectTypeViewHolder, position: Int) = holder.onBind(getItem(position))

}
