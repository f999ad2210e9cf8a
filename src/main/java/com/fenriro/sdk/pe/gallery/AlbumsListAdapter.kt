/*
 * Shows a list of albums, one row per Album, each with a title, an item count and a thumbnail, and
 * reports taps through the callback given at construction. ListAdapter diffs each submitted list
 * with DIFF_CALLBACK. onCreateViewHolder inflates a row binding, and onBindViewHolder hands the
 * Album at that position to AlbumViewHolder.bind, which fills the row and sets its click listener.
 * The thumbnail goes through the shared image loader only when the album's validation result is
 * VALID_FILE.
 */
package com.fenriro.sdk.pe.gallery

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.pe.databinding.ItemGalleryAlbumBinding
import com.fenriro.sdk.pe.utils.PhotoEditorGlideImageLoader

class AlbumsListAdapter(
    private val imageLoader: PhotoEditorGlideImageLoader,
    private val onAlbumClickedCallback: (alubm: Album) -> Unit,
) : ListAdapter<Album, AlbumsListAdapter.AlbumViewHolder>(DIFF_CALLBACK) {

    init {
        // Ids are not stable, so row identity comes from positions and the diff callback.
        setHasStableIds(false)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val viewBinding = ItemGalleryAlbumBinding.inflate(inflater, parent, false)

        return AlbumViewHolder(viewBinding)
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    inner class AlbumViewHolder(private val viewBinding: ItemGalleryAlbumBinding) : RecyclerView.ViewHolder(
        viewBinding.root
    ) {
        fun bind(album: Album) {
            // An empty title falls back to a string resource, so a row never shows a blank name.
            val albumTitle = album.title.ifEmpty {
                viewBinding.root.context.getString(R.string.gallery_album_untitled)
            }

            viewBinding.albumItemTitleView.text = albumTitle
            viewBinding.albumItemImagesCountView.text = getFormattedItemsCount(album)
            // The listener is replaced on every bind, so a recycled row reports the album it now
            // shows.
            viewBinding.root.setOnClickListener {
                onAlbumClickedCallback(album)
            }
            // Any other validation result skips loading and shows the error placeholder directly.
            if (album.validationResult == MediaValidationResultType.VALID_FILE) {
                imageLoader.loadImage(
                    viewBinding.albumItemThumbnailView!!,
                    album.sourceUri,
                    com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error
                )
            } else {
                viewBinding.albumItemThumbnailView!!.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error)
            }
        }

        private fun getFormattedItemsCount(album: Album): String {
            // Plain decimal digits with no grouping or plural text, so 12 items become "12".
            return album.itemsCount.toString()
        }
    }

    private companion object {
        val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Album>() {
            // Rows match by title, so two albums with the same title count as one row when
            // diffing.
            override fun areItemsTheSame(oldItem: Album, newItem: Album) = oldItem.title == newItem.title

            override fun areContentsTheSame(oldItem: Album, newItem: Album) = oldItem == newItem
        }
    }

}
