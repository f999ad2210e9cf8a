/*
 * Shows AudioContent.Category items as cards with a title and a rounded cover image, and passes
 * the wrapped AudioContentCategory to onClick on tap. The submitted list lives in ListAdapter and
 * is diffed by the callback. Each bind sets the title, loads the cover through loadPlaylistCover
 * and installs the click listener. loadPlaylistCover turns the image URL into a preview Uri using
 * COVER_SIZE. An empty Uri shows defaultBgResource at once; any other Uri goes to ImageLoader with
 * a placeholder, the default resource as the error image, the corner radius and an 8000 ms
 * timeout.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.net.Uri
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemGridContentCategoryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

/**
 * Adapter showing content categories as a grid of cover cards.
 */
internal class GridContentCategoryAdapter(
    private val imageLoader: ImageLoader,
    private val defaultBgResource: Int,
    val onClick: (AudioContentCategory) -> Unit,
) : ListAdapter<AudioContent.Category, GridContentCategoryAdapter.ContentViewHolder>(
    DiffCallback
) {

    companion object {

        /**
         * Passed to buildScaledPreviewUri on every request, so each cover asks for the same
         * preview size whatever the card's size on screen.
         */
        private const val COVER_SIZE = 450

        private const val LOADING_COVER_TIMEOUT_MS = 8000
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContentViewHolder {
        return ContentViewHolder(
            ItemGridContentCategoryBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ContentViewHolder, position: Int) {
        val item = currentList[position]
        holder.onBind(item)
    }

    object DiffCallback : DiffUtil.ItemCallback<AudioContent.Category>() {

        override fun areItemsTheSame(
            oldItem: AudioContent.Category,
            newItem: AudioContent.Category
        ) = oldItem.data.internalId == newItem.data.internalId

        /**
         * Only the title counts as content, so an entry with the same internalId and title is
         * treated as unchanged even if imageUrl differs, and its row is not rebound for that.
         */
        override fun areContentsTheSame(
            oldItem: AudioContent.Category,
            newItem: AudioContent.Category
        ) = oldItem.data.title == newItem.data.title
    }

    internal inner class ContentViewHolder(
        private val binding: ItemGridContentCategoryBinding,
    ) : RecyclerView.ViewHolder(binding.root) {

        fun onBind(data: AudioContent.Category) {
            binding.nameView.setText(data.data.title)
            loadPlaylistCover(
                binding.coverView,
                data.data.imageUrl,
                binding.root.resources.getDimensionPixelSize(R.dimen.music_library_collection_image_rounding)
            )
            binding.root.setOneFirePerIntervalClickListener {
                onClick.invoke(data.data)
            }
        }
    }

    private fun loadPlaylistCover(view: ImageView, url: String?, cornerRadiusPx: Int) {
        val coverUri = url.buildScaledPreviewUri(COVER_SIZE)
        // Uri.EMPTY marks the case with no cover: the default background is set directly and the
        // image loader is not called.
        if (coverUri == Uri.EMPTY) {
            view.setImageResource(defaultBgResource)
        } else {
            // defaultBgResource serves both as the no-URL image and as the error image, so a
            // failed load ends on the same background, while the placeholder shows during loading.
            imageLoader.loadImage(
                view = view,
                uri = coverUri,
                placeholderRes = R.drawable.bg_music_library_collection_placeholder,
                errorPlaceholderRes = defaultBgResource,
                cornerRadiusPx = cornerRadiusPx,
                timeoutMs = LOADING_COVER_TIMEOUT_MS
            )
        }
    }
}
