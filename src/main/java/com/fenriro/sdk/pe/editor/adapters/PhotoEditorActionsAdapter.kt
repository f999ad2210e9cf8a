/*
 * Shows top-level photo editor actions as icon buttons with labels. The checked action is
 * activated, and a red indicator marks actions whose effect is applied. ListAdapter diffs lists
 * with PhotoEditorActionDiffCallback. onCreateViewHolder inflates each button and onBindViewHolder
 * binds the item at its position. Clicks reach onActionClicked only for actions that are not
 * already checked.
 */
package com.fenriro.sdk.pe.editor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.pe.databinding.ItemPhotoEditorActionButtonBinding
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorAction

class PhotoEditorActionsAdapter(
        val onActionClicked: (PhotoEditorAction) -> Unit
) : ListAdapter<ListUIData<PhotoEditorAction>, PhotoEditorActionsAdapter.PhotoEditorActionButtonViewHolder>(PhotoEditorActionDiffCallback()) {

    inner class PhotoEditorActionButtonViewHolder(
            private val itemViewBinding: ItemPhotoEditorActionButtonBinding
    ) : RecyclerView.ViewHolder(itemViewBinding.root) {

        /**
         * Each bind resets activation, indicator, icon, label and listener, because a recycled
         * holder keeps the last item's values.
         */
        fun onBind(action: ListUIData<PhotoEditorAction>) {
            itemViewBinding.root.isActivated = action.checked
            itemViewBinding.redIndicator.isInvisible = !action.effectApplied
            itemViewBinding.photoEditorActionButtonIcon.setImageResource(action.data.iconResId)
            // getString is called with nameResId directly, so every action shown here must carry a
            // valid string resource.
            itemViewBinding.photoEditorActionButtonLabel.text = itemViewBinding.root.context.getString(action.data.nameResId)
            itemViewBinding.root.setOneFirePerIntervalClickListener {
                // The lambda captures this bind's item, so an action already checked when it was
                // bound ignores taps until it is bound again unchecked.
                if (!action.checked) onActionClicked(action.data)
            }
        }
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PhotoEditorActionButtonViewHolder {
        val itemViewBinding = ItemPhotoEditorActionButtonBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PhotoEditorActionButtonViewHolder(itemViewBinding)
    }

    override fun onBindViewHolder(holder: PhotoEditorActionButtonViewHolder, position: Int) = holder.onBind(getItem(position))

}
