/*
 * Binds each chosen item to a thumbnail cell. The thumbnail is loaded from the item's source Uri,
 * and videos also show a formatted duration. The delete button passes the bound item back to the
 * callback given by the owner.
 */
package com.fenriro.sdk.gallery.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.ItemSelectedGalleryThumbnailBinding

/**
 * The chosen items in the bottom panel, in the order chosen; the delete button lets one go.
 */
internal class GallerySelectedItemsAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val onDeleteClick: (GalleryResource) -> Unit
) : ListAdapter<GalleryResource, GallerySelectedItemsAdapter.ViewHolder>(DIFF_CALLBACK) {

    /**
     * The cell is inflated without attaching, since the RecyclerView adds it itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        ItemSelectedGalleryThumbnailBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(getItem(position))

    inner class ViewHolder(private val binding: ItemSelectedGalleryThumbnailBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(item: GalleryResource) {
            imageLoader.loadThumbnail(binding.selectedThumbnailImageView, item.sourceUri)
            // The duration text is set for every item but is visible only for videos.
            binding.selectedDurationLabelView.visibility = if (item is VideoGalleryResource) View.VISIBLE else View.GONE
            binding.selectedDurationLabelView.text = durationFormatter.format(item.provideDuration())
            // The listener is replaced on each bind, so a reused cell always reports the item it
            // now shows.
            binding.selectedDeleteButton.setOnClickListener { onDeleteClick(item) }
        }
    }
}
