/*
 * Shows music-library categories as RecyclerView cells, each with a title, a rounded cover
 * thumbnail and a tap that opens the category. ListAdapter diffs each submitted list with
 * CategoryItemDiffCallback. onCreateViewHolder inflates a cell binding, and onBindViewHolder hands
 * the current item to the holder. The holder fills the views and asks the shared imageLoader for
 * the cover. When the cover loads or fails, the title turns to the light collection color.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryCollectionCellBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.audiobrowser.musiclibrary.CategoryItemDiffCallback
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class CollectionsAdapter(
    private val imageLoader: ImageLoader,
    private val actionCallback: MusicLibraryActionCallback
) : ListAdapter<AudioContent.Category, CollectionsAdapter.CollectionViewHolder>(CategoryItemDiffCallback()) {

    inner class CollectionViewHolder(
        private val binding: ItemMusicLibraryCollectionCellBinding
    ) : RecyclerView.ViewHolder(binding.root) {

        fun onBind(data: AudioContent.Category) {
            with(binding) {
                collectionName.text = data.data.title

                loadCollectionCover(
                    view = collectionCover,
                    url = data.data.imageUrl,
                    cornerRadiusPx = root.resources.getDimensionPixelSize(R.dimen.music_library_collection_image_rounding),
                    onResourceReady = {
                        collectionName.setTextColor(
                            root.resources.getColor(R.color.musicLibraryCollectionLight)
                        )
                    }
                )

                // Set again on every bind, so a recycled cell opens the category it now shows and
                // not one it showed before.
                root.setOneFirePerIntervalClickListener {
                    actionCallback.onOpenCategory(data.data)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CollectionViewHolder {
        val binding = ItemMusicLibraryCollectionCellBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return CollectionViewHolder(binding)
    }

    override fun onBindViewHolder(holder: CollectionViewHolder, position: Int) {
        // currentList is the list the differ last applied, so positions match what the
        // RecyclerView displays.
        val data = currentList[position]
        holder.onBind(data)
    }

    // Invokes the callback both when the cover is loaded and when loading fails
    private fun loadCollectionCover(
        view: ImageView,
        url: String?,
        cornerRadiusPx: Int,
        onResourceReady: () -> Unit
    ) {
        // The loaded resource passed to onResourceReady is dropped, so success and failure both
        // call the same no-argument lambda.
        imageLoader.loadThumbnail(
            view = view,
            uri = url.buildScaledPreviewUri(COVER_SIZE),
            placeholderRes = R.drawable.bg_music_library_collection_placeholder,
            errorPlaceholderRes = R.drawable.ic_music_library_collection_default,
            cornerRadiusPx = cornerRadiusPx,
            allowSizeMultiplier = false,
            onResourceReady = { _ -> onResourceReady() },
            onFailed = { onResourceReady() }
        )
    }

    /**
     * Every position reports the same type, so all cells share one pool of CollectionViewHolder
     * instances.
     */
    override fun getItemViewType(position: Int) = VIEW_TYPE_COLLECTION

    companion object {
        const val VIEW_TYPE_COLLECTION = 22
        /**
         * Size passed to buildScaledPreviewUri for every cover request.
         */
        private const val COVER_SIZE = 256
    }
}
