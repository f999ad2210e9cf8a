/*
 * Binds genre categories into RecyclerView cells: each cell shows the category title, loads the
 * category image as a circle through the injected ImageLoader, and reports taps to the
 * MusicLibraryActionCallback. ListAdapter compares submitted lists with CategoryItemDiffCallback.
 * onBindViewHolder hands each item to its holder, which sets the title, the click action and the
 * cover in that order. Every position reports the single view type VIEW_TYPE_GENRE, which
 * HomeRecyclerItemDecorator matches to give genre cells their side spacing.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryGenreCellBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.audiobrowser.musiclibrary.CategoryItemDiffCallback
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

class GenresAdapter(
    private val imageLoader: ImageLoader,
    private val actionCallback: MusicLibraryActionCallback
) : ListAdapter<AudioContent.Category, GenresAdapter.GenreViewHolder>(CategoryItemDiffCallback()) {

    /**
     * Every position returns the same type, so one holder kind serves all items.
     */
    override fun getItemViewType(position: Int) = VIEW_TYPE_GENRE

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenreViewHolder {
        return GenreViewHolder(
            ItemMusicLibraryGenreCellBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: GenreViewHolder, position: Int) {
        holder.onBind(getItem(position))
    }

    /**
     * Builds a preview URI for COVER_SIZE and passes it to the loader with a placeholder and a
     * default genre drawable. The url may be null, because buildScaledPreviewUri is called on a
     * String?.
     */
    private fun loadGenreCover(view: ImageView, url: String?) {
        val processedUri = url.buildScaledPreviewUri(COVER_SIZE)

        imageLoader.loadImage(
            view,
            processedUri,
            R.drawable.bg_music_library_genre_placeholder,
            R.drawable.ic_music_library_genre_default,
            isCircle = true
        )
    }

    inner class GenreViewHolder(private val binding: ItemMusicLibraryGenreCellBinding) : RecyclerView.ViewHolder(binding.root) {
        /**
         * Runs on every rebind, so the click listener is replaced with one that captures the
         * current item, and a recycled holder does not open the genre it showed before.
         */
        fun onBind(data: AudioContent.Category) = with(binding) {
            genreTitle.text = data.data.title
            root.setOneFirePerIntervalClickListener {
                actionCallback.onOpenGenre(data.data)
            }

            loadGenreCover(this.genreCover, data.data.imageUrl)
        }
    }

    companion object {
        /**
         * Size handed to buildScaledPreviewUri for cover previews.
         */
        private const val COVER_SIZE = 128
        const val VIEW_TYPE_GENRE = 33
    }
}
