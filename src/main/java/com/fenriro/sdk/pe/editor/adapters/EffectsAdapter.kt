/*
 * Lists effects as thumbnails with a name and a selection background, and sends clicks on
 * selectable items to onActionClicked. A full bind goes through onBind, which calls
 * bindSelectedState and then sets the shape, name, icon and opacity. The payload overload of
 * onBindViewHolder can redo only the selection part when the first payload is true. This leaves
 * the thumbnail and name in place.
 */
package com.fenriro.sdk.pe.editor.adapters

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.view.isInvisible
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.pe.R
import com.fenriro.sdk.pe.databinding.ItemEffectBinding
import com.fenriro.sdk.pe.editor.data.EffectType
import com.fenriro.sdk.pe.editor.data.ListUIData
import com.fenriro.sdk.pe.editor.data.PhotoEditorActionEffect

class EffectsAdapter(
    private val onActionClicked: (PhotoEditorActionEffect) -> Unit
) : ListAdapter<ListUIData<PhotoEditorActionEffect>, EffectsAdapter.ViewHolder>(EffectsDiffCallback()) {

    inner class ViewHolder(
        private val itemViewBinding: ItemEffectBinding
    ) : RecyclerView.ViewHolder(itemViewBinding.root) {

        /**
         * The selection state is bound first, so this full path and the payload path share one
         * place for the checked visuals and the click listener.
         */
        fun onBind(effect: ListUIData<PhotoEditorActionEffect>) {
            bindSelectedState(effect)

            // EYES effects get an oval selection background and every other type gets the default
            // one. Both branches set the image because holders are recycled across types.
            if(effect.data.effectType == EffectType.EYES) {
                itemViewBinding.selectedBackground.setImageResource(R.drawable.selected_effect_bg_oval)
            } else {
                itemViewBinding.selectedBackground.setImageResource(R.drawable.selected_effect_bg)
            }

            itemViewBinding.name.text = effect.data.name
            itemViewBinding.thumbnailImageView.setImageResource(effect.data.iconResId)

            val effectAlpha = if(effect.available) 1f else 0.5f
            itemViewBinding.thumbnailImageView.alpha = effectAlpha
        }

        /**
         * Called by onBind and, on its own, by the payload overload, so it must set everything
         * that depends on checked or available.
         */
        fun bindSelectedState(effect: ListUIData<PhotoEditorActionEffect>) {
            itemViewBinding.name.isActivated = effect.checked
            itemViewBinding.selectedBackground.isInvisible = !effect.checked

            itemViewBinding.root.setOnClickListener {
                // A click is dropped when the effect is unavailable or already checked, so
                // choosing the current selection again does nothing.
                if (effect.available && !effect.checked) {
                    onActionClicked(effect.data)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemViewBinding = ItemEffectBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(itemViewBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.onBind(getItem(position))
    }

    /**
     * An empty payload list goes to the base implementation, which runs the full two-argument
     * bind. Only the first payload is checked, and a value other than true rebinds nothing.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.isEmpty()) {
            super.onBindViewHolder(holder, position, payloads)
        } else if (payloads[0] == true) {
            holder.bindSelectedState(getItem(position))
        }
    }
}
