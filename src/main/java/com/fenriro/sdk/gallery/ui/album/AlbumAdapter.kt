/*
 * Binds albums to list cells and reports taps through onClick. A cover is loaded only when the
 * album's validation result is VALID_FILE; otherwise, including before validation, a placeholder
 * is shown. DiffUtil treats the title as an album's identity and the whole value as its contents.
 */
package com.fenriro.sdk.gallery.ui.album

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album

/**
 * The albums list: cover, title and count of items; a tap picks the album.
 */
internal class AlbumAdapter(
    private val imageLoader: ImageLoader,
    private val onClick: (Album) -> Unit
) : ListAdapter<Album, AlbumAdapter.ViewHolder>(ALBUM_DIFF) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_album, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) = holder.bind(getItem(position))

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        // Views are found once per holder, and requireViewById throws if the item layout lacks
        // one.
        private val albumItemThumbnailView: ImageView = view.requireViewById(R.id.albumItemThumbnailView)
        private val albumItemTitleView: TextView = view.requireViewById(R.id.albumItemTitleView)
        private val albumItemImagesCountView: TextView = view.requireViewById(R.id.albumItemImagesCountView)

        fun bind(album: Album) {
            albumItemTitleView.text = album.title
            albumItemImagesCountView.text = album.itemsCount.toString()
            // Only a cover found valid is loaded.
            if (album.validationResult == MediaValidationResultType.VALID_FILE) {
                imageLoader.loadThumbnail(albumItemThumbnailView, album.sourceUri)
            } else {
                albumItemThumbnailView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder)
            }
            // The listener is set on each bind, so a reused cell reports the album it now shows.
            itemView.setOnClickListener { onClick(album) }
        }
    }

    private companion object {
        val ALBUM_DIFF = object : DiffUtil.ItemCallback<Album>() {
            // Albums with the same title count as the same entry, so a changed cover or count is
            // dispatched as a change of that row rather than a remove and insert.
            override fun areItemsTheSame(oldItem: Album, newItem: Album) = oldItem.title == newItem.title

            override fun areContentsTheSame(oldItem: Album, newItem: Album) = oldItem == newItem
        }
    }
}
