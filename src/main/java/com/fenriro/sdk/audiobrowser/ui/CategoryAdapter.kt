/*
 * Shows a list of AudioContentCategory items as rows, each with an optional icon, a title, an
 * optional background drawable and a click handler that hands the category to onClick. ListAdapter
 * keeps the submitted list and uses the diff callback to decide which rows changed when a new list
 * arrives. onCreateViewHolder inflates a row binding, and onBindViewHolder passes the item at the
 * position to the holder, which fills the views.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicCategoryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class CategoryAdapter(
    val onClick: (AudioContentCategory) -> Unit
) : ListAdapter<AudioContentCategory, CategoryAdapter.SoundstripeCategoryViewHolder>(
    SoundstripeCategoryDiffCallback
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SoundstripeCategoryViewHolder {
        return SoundstripeCategoryViewHolder(
            ItemMusicCategoryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: SoundstripeCategoryViewHolder, position: Int) {
        // currentList is the list last submitted, and RecyclerView only binds positions within its
        // size.
        val item = currentList[position]
        holder.onBind(item)
    }

    object SoundstripeCategoryDiffCallback : DiffUtil.ItemCallback<AudioContentCategory>() {

        /**
         * Rows are matched by internalId, so a category whose other fields change keeps its row
         * and is rebound rather than removed and reinserted.
         */
        override fun areItemsTheSame(
            oldItem: AudioContentCategory,
            newItem: AudioContentCategory
        ) = oldItem.internalId == newItem.internalId

        override fun areContentsTheSame(
            oldItem: AudioContentCategory,
            newItem: AudioContentCategory
        ) = oldItem == newItem
    }

    internal inner class SoundstripeCategoryViewHolder(
        private val binding: ItemMusicCategoryBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun onBind(data: AudioContentCategory) {
            // Holders are reused, so the null branch clears an icon left from an earlier item;
            // likewise the background becomes null when imageRes is null.
            data.iconRes?.let { iconResId ->
                binding.categoryImage.setImageResource(iconResId)
            } ?: binding.categoryImage.setImageDrawable(null)
            binding.categoryName.setText(data.title)
            binding.root.background = data.imageRes?.let {
                binding.root.resources.getDrawable(it, binding.root.context.theme)
            }
            // A fresh listener is set on every bind so a recycled row reports the item it now
            // shows.
            binding.root.setOneFirePerIntervalClickListener {
                onClick.invoke(data)
            }
        }

    }
}
