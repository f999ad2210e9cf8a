/*
 * Binds a list of category items to cover cards, each showing a title and a rounded cover image,
 * and reports a click on a card as its AudioContentCategory. Updates go through ListAdapter, whose
 * diff callback decides which rows move, change or stay. Each bind calls loadCoverImage. That
 * method either shows the default background at once or passes a scaled preview URI to the
 * injected ImageLoader, with the same background as placeholder.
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
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicPlaylistBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

internal class PlaylistAdapter(
    private val imageLoader: ImageLoader,
    private val defaultBgResource: Int,
    private val onClick: (AudioContentCategory) -> Unit,
) : ListAdapter<AudioContent.Category, PlaylistAdapter.PlaylistViewHolder>(PlaylistAdapter.PlaylistItemDiffCallback) {

    companion object {
        /**
         * Size passed to buildScaledPreviewUri when building the cover URI.
         */
        private const val COVER_SCALE_SIZE = 512
        private const val LOADING_COVER_TIMEOUT_MS = 8000
    }

    object PlaylistItemDiffCallback : DiffUtil.ItemCallback<AudioContent.Category>() {

        /**
         * Rows are matched by title alone, so two entries with the same title count as one item. A
         * new imageUrl under an unchanged title therefore yields a change, not a remove and an
         * insert.
         */
        override fun areItemsTheSame(oldItem: AudioContent.Category, newItem: AudioContent.Category): Boolean {
            return oldItem.data.title == newItem.data.title
        }

        override fun areContentsTheSame(oldItem: AudioContent.Category, newItem: AudioContent.Category): Boolean {
            return oldItem.data == newItem.data
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val binding = ItemMusicPlaylistBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlaylistViewHolder(binding)
    }

    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        holder.onBind(getItem(position))
    }

    inner class PlaylistViewHolder(private val binding: ItemMusicPlaylistBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun onBind(data: AudioContent.Category) {
            with(binding) {
                nameView.text = data.data.title
                loadCoverImage(
                    view = coverView,
                    url = data.data.imageUrl,
                    cornerRadiusPx = root.resources.getDimensionPixelSize(R.dimen.music_library_collection_image_rounding)
                )
                // Set on every bind so the click reports the category now shown, not the one the
                // recycled view held before.
                root.setOneFirePerIntervalClickListener {
                    onClick(data.data)
                }
            }
        }
    }

    private fun loadCoverImage(
        view: ImageView,
        url: String?,
        cornerRadiusPx: Int,
    ) {
        val imageUri = url.buildScaledPreviewUri(COVER_SCALE_SIZE)
        // An empty URI from buildScaledPreviewUri skips the loader and shows the default
        // background directly.
        if (imageUri == Uri.EMPTY) {
            view.setImageResource(defaultBgResource)
        } else {
            imageLoader.loadImage(
                view = view,
                uri = imageUri,
                placeholderRes = defaultBgResource,
                cornerRadiusPx = cornerRadiusPx,
                timeoutMs = LOADING_COVER_TIMEOUT_MS,
            )

        }
    }
}
