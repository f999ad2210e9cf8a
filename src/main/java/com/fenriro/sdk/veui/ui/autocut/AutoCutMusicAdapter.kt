/*
 * Lists auto cut tracks with a play or stop icon and an adjust button, and passes row taps and
 * adjust taps to the two constructor callbacks. Diffing matches rows by track id. When contents
 * differ, it attaches a two-flag payload telling whether the playing state and the download state
 * changed. The payload bind uses those flags to redraw only the icon, progress and highlight, and
 * leaves cover, text and listeners as they were. Otherwise the full bind runs.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.ItemAutocutMusicBinding

internal class AutoCutMusicAdapter(
    private val onItemClicked: (AutoCutTrackState) -> Unit,
    private val onAdjustClicked: (AutoCutTrackState) -> Unit
) : ListAdapter<AutoCutTrackState, AutoCutMusicAdapter.ViewHolder>(AutoCutMusicDiffCallback()) {

    companion object {
        /**
         * Compared with the number of payload objects RecyclerView delivers, not with the flags
         * inside one payload. A single pending change arrives as one payload and goes to the full
         * bind.
         */
        private const val SIZE_OF_PAYLOADS = 2
    }

    /**
     * While null, covers are not loaded; the rest of the row still binds.
     */
    var imageLoader: ImageLoader? = null

    class AutoCutMusicDiffCallback : DiffUtil.ItemCallback<AutoCutTrackState>() {

        override fun areItemsTheSame(
            oldItem: AutoCutTrackState,
            newItem: AutoCutTrackState
        ): Boolean {
            // Matching by id lets a state change update the existing row instead of replacing it.
            return oldItem.autoCutTrack.id == newItem.autoCutTrack.id
        }

        override fun areContentsTheSame(
            oldItem: AutoCutTrackState,
            newItem: AutoCutTrackState
        ): Boolean {
            return oldItem == newItem
        }

        // Payload flags: [playing state changed, downloading state changed]
        override fun getChangePayload(
            oldItem: AutoCutTrackState,
            newItem: AutoCutTrackState
        ): Any {
            // Only asked for rows with the same id and different contents. Example: a track going
            // from paused to playing while still Default gives [true, false], so only the play
            // icon path runs.
            return listOf(
                oldItem.isPlaying != newItem.isPlaying,
                oldItem.downloadingState != newItem.downloadingState
            )
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemAutocutMusicBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(getItem(position))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        if (payloads.size < SIZE_OF_PAYLOADS) {
            super.onBindViewHolder(holder, position, payloads)
        } else {
            // Flags are checked across all merged payloads, so a change flagged in any of them
            // triggers the redraw.
            if (payloads.any { (it as? List<*>)?.getOrNull(0) == true }) {
                holder.bindPlayingState(
                    getItem(position).downloadingState,
                    getItem(position).isPlaying
                )
            }
            if (payloads.any { (it as? List<*>)?.getOrNull(1) == true }) {
                holder.bindDownloadingState(
                    getItem(position).downloadingState,
                    getItem(position).isPlaying
                )
            }
        }
    }

    inner class ViewHolder(private val binding: ItemAutocutMusicBinding) :
        RecyclerView.ViewHolder(binding.root) {

        fun bind(autoCutMusicTrack: AutoCutTrackState) {
            binding.apply {
                // The listeners keep this item. Payload binds do not reattach them, so callbacks
                // receive the state from the last full bind.
                clickArea.setOnClickListener {
                    onItemClicked(autoCutMusicTrack)
                }

                imageLoader?.loadImage(
                    view = trackCover,
                    uri = Uri.parse(autoCutMusicTrack.autoCutTrack.trackCoverUrl.orEmpty()),
                    placeholderRes = R.drawable.ic_recommended_sound_cover,
                    cornerRadiusPx = binding.root.resources.getDimensionPixelSize(R.dimen.auto_cut_music_collection_image_rounding)
                )
                trackName.text = autoCutMusicTrack.autoCutTrack.name
                artistName.text = autoCutMusicTrack.autoCutTrack.artistName

                // Both calls set the highlight. The download call also decides whether the
                // progress or the icon shows.
                bindPlayingState(autoCutMusicTrack.downloadingState, autoCutMusicTrack.isPlaying)
                bindDownloadingState(autoCutMusicTrack.downloadingState, autoCutMusicTrack.isPlaying)
                adjustSoundBtn.setOnClickListener {
                    onAdjustClicked(autoCutMusicTrack)
                }
            }
        }

        fun bindPlayingState(
            downloadState: AutoCutDownloadState,
            isPlaying: Boolean
        ) {
            binding.playStopView.setImageResource(
                if (isPlaying) {
                    com.fenriro.sdk.core.ui.R.drawable.ic_music_library_stop
                } else {
                    com.fenriro.sdk.core.ui.R.drawable.ic_music_library_play
                }
            )
            setSelectionState(downloadState, isPlaying)
        }

        fun bindDownloadingState(
            downloadState: AutoCutDownloadState,
            isPlaying: Boolean
        ) {
            binding.apply {
                setSelectionState(downloadState, isPlaying)
                // The progress indicator and the play or stop icon are never shown together.
                trackProgress.isVisible = downloadState is AutoCutDownloadState.InProgress
                playStopView.isVisible = downloadState !is AutoCutDownloadState.InProgress
            }
        }

        private fun setSelectionState(
            downloadState: AutoCutDownloadState,
            isPlaying: Boolean
        ) {
            binding.apply {
                root.setBackgroundResource(
                    if (downloadState is AutoCutDownloadState.InProgress || isPlaying) {
                        com.fenriro.sdk.core.ui.R.color.backgroundDark
                    } else {
                        com.fenriro.sdk.core.ui.R.color.transparent
                    }
                )
                // INVISIBLE keeps the button's space, so the row layout does not shift when
                // playback toggles.
                adjustSoundBtn.visibility = if (isPlaying) View.VISIBLE else View.INVISIBLE
            }
        }
    }
}
