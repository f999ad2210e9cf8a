/*
 * Shows gallery images, one row per ImageGalleryResource, and reports taps on a thumbnail through
 * the click callback. ListAdapter diffs each submitted list with DIFF_CALLBACK, and
 * ViewHolder.bind then picks what the thumbnail shows from the item's validation result. A null
 * result shows a gallery placeholder. VALID_FILE loads the thumbnail from the item's Uri through
 * the shared loader, and any other result shows the error drawable. After binding, the thumbnail's
 * clickability is changed again by the two callbacks handed to the loader.
 */
package com.fenriro.sdk.pe.gallery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.pe.databinding.ItemGalleryBinding
import com.fenriro.sdk.pe.utils.PhotoEditorGlideImageLoader

class GalleryAdapter(
    private val imageLoader: PhotoEditorGlideImageLoader,
    private val clickCallback: (resource: ImageGalleryResource) -> Unit,
) : ListAdapter<ImageGalleryResource, GalleryAdapter.ViewHolder>(DIFF_CALLBACK) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val containerViewBinding = ItemGalleryBinding.inflate(inflater, parent, false)

        return ViewHolder(containerViewBinding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class ViewHolder(val containerViewBinding: ItemGalleryBinding) :
        RecyclerView.ViewHolder(containerViewBinding.root) {

        fun bind(item: ImageGalleryResource) {
            containerViewBinding.thumbnailImageView.isClickable = false
            containerViewBinding.thumbnailImageView.setOnClickListener {
                // The item is captured on each bind, so a recycled view reports the resource it
                // currently shows.
                clickCallback.invoke(item)
            }
            when (item.validationResult) {
                // A null result is kept apart from the failure results: it gets the neutral
                // gallery placeholder, not the error drawable.
                null -> containerViewBinding.thumbnailImageView.setImageResource(com.fenriro.sdk.pe.R.drawable.bg_gallery_image_placeholder)
                MediaValidationResultType.VALID_FILE -> {
                    // The error drawable is passed to the loader as well. The two lambdas make the
                    // thumbnail clickable or not clickable, and the loader decides which outcome
                    // runs which lambda.
                    imageLoader.loadThumbnail(
                        containerViewBinding.thumbnailImageView,
                        item.sourceUri,
                        R.drawable.bg_image_placeholder_error,
                        { containerViewBinding.thumbnailImageView.isClickable = true },
                        { containerViewBinding.thumbnailImageView.isClickable = false },
                    )
                }
                else -> containerViewBinding.thumbnailImageView.setImageResource(R.drawable.bg_image_placeholder_error)
            }
        }
    }

    private companion object {
        /** Rows are the same image when their Uris match; a new validation result is a change. */
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<ImageGalleryResource>() {
            override fun areItemsTheSame(oldItem: ImageGalleryResource, newItem: ImageGalleryResource) =
                oldItem.sourceUri == newItem.sourceUri

            override fun areContentsTheSame(oldItem: ImageGalleryResource, newItem: ImageGalleryResource) =
                oldItem.validationResult == newItem.validationResult
        }
    }
}
