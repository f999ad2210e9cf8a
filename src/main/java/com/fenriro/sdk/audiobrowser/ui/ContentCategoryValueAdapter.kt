/*
 * Shows AudioContent.Category items as title-only rows and passes the wrapped AudioContentCategory
 * to onClick when one is tapped. ListAdapter holds the submitted list and compares old and new
 * entries with the diff callback. Each bind reads the entry at its position and sets the holder's
 * title and click listener.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.databinding.ItemContentCategoryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class ContentCategoryValueAdapter(
    val onClick: (AudioContentCategory) -> Unit
) : ListAdapter<AudioContent.Category, ContentCategoryValueAdapter.TagsViewHolder>(
    DiffCallback
) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagsViewHolder {
        return TagsViewHolder(
            ItemContentCategoryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: TagsViewHolder, position: Int) {
        val item = currentList[position]
        holder.onBind(item)
    }

    object DiffCallback : DiffUtil.ItemCallback<AudioContent.Category>() {

        /**
         * Identity comes from the wrapped data's internalId, while content equality uses == on the
         * whole wrapper, so a change anywhere in it rebinds the row.
         */
        override fun areItemsTheSame(
            oldItem: AudioContent.Category,
            newItem: AudioContent.Category
        ) = oldItem.data.internalId == newItem.data.internalId

        override fun areContentsTheSame(
            oldItem: AudioContent.Category,
            newItem: AudioContent.Category
        ) = oldItem == newItem
    }

    internal inner class TagsViewHolder(
        private val binding: ItemContentCategoryBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun onBind(data: AudioContent.Category) {
            binding.categoryName.setText(data.data.title)
            // Replaced on each bind so a recycled row reports its current item, and the callback
            // receives the unwrapped data rather than the wrapper.
            binding.root.setOneFirePerIntervalClickListener {
                onClick.invoke(data.data)
            }
        }

    }
}
