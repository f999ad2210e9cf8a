/*
 * Shows the checkable gallery resources handed in through submitList. DIFF matches rows by source
 * URI. Each row binds the item's checked flag to the view's selected state, loads the thumbnail,
 * shows a duration only for videos and reports taps to onItemClick.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.media.gallery.Video
import com.fenriro.sdk.core.ui.AbstractViewHolder

/**
 * Green screen backgrounds of the gallery; the checked one is the applied background.
 */
class CheckableGalleryAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val onItemClick: (CheckableSimpleGalleryResource) -> Unit
) : ListAdapter<CheckableSimpleGalleryResource, AbstractViewHolder<CheckableSimpleGalleryResource>>(DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<CheckableSimpleGalleryResource> =
        ItemHolder(LayoutInflater.from(parent.context).inflate(R.layout.view_checkable_gallery_item, parent, false))

    override fun onBindViewHolder(holder: AbstractViewHolder<CheckableSimpleGalleryResource>, position: Int) {
        holder.onBind(getItem(position))
    }

    private inner class ItemHolder(view: View) : AbstractViewHolder<CheckableSimpleGalleryResource>(view) {
        /**
         * Assumes the item layout's root is a FrameLayout whose first child is the image and whose
         * second is the duration text. Any other layout fails here with a ClassCastException.
         */
        private val imageView = (view as FrameLayout).getChildAt(0) as ImageView
        private val durationView = (view as FrameLayout).getChildAt(1) as TextView

        override fun onBind(data: CheckableSimpleGalleryResource) {
            itemView.isSelected = data.checked
            // The listener is set on every bind, so a recycled holder reports the item it shows
            // now.
            itemView.setOnClickListener { onItemClick(data) }
            imageLoader.loadThumbnail(imageView, data.data.sourceUri, R.drawable.ic_empty_thumb, R.drawable.ic_empty_thumb)
            val resource = data.data
            // Non-video items get empty text, so a recycled row does not keep a video's duration.
            durationView.text = if (resource is Video) durationFormatter.format(resource.duration) else ""
        }
    }

    private companion object {
        val DIFF = object : DiffUtil.ItemCallback<CheckableSimpleGalleryResource>() {
            // Entries with the same source URI count as one item. A change in the checked flag
            // alone therefore updates the row in place.
            override fun areItemsTheSame(oldItem: CheckableSimpleGalleryResource, newItem: CheckableSimpleGalleryResource) =
                oldItem.data.sourceUri == newItem.data.sourceUri

            override fun areContentsTheSame(oldItem: CheckableSimpleGalleryResource, newItem: CheckableSimpleGalleryResource) =
                oldItem == newItem
        }
    }
}
