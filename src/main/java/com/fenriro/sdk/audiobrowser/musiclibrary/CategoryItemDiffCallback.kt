package com.fenriro.sdk.audiobrowser.musiclibrary

import androidx.recyclerview.widget.DiffUtil
import com.fenriro.sdk.audiobrowser.domain.AudioContent

/** Categories are the same item when their ids match, and unchanged when equal. */
class CategoryItemDiffCallback : DiffUtil.ItemCallback<AudioContent.Category>() {
    override fun areItemsTheSame(oldItem: AudioContent.Category, newItem: AudioContent.Category) =
        oldItem.data.internalId == newItem.data.internalId

    override fun areContentsTheSame(oldItem: AudioContent.Category, newItem: AudioContent.Category) = oldItem == newItem
}
