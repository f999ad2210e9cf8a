package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import androidx.recyclerview.widget.DiffUtil

import com.fenriro.sdk.audiobrowser.domain.AudioContent

private const val ANIMATION_DURATION = 300L

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<AudioContent.TrackState>() {
    override fun areItemsTheSame(oldItem: AudioContent.TrackState, newItem: AudioContent.TrackState): Boolean {
        // Items match by source id, so a track whose state changes stays the same item.
        return oldItem.source.id == newItem.source.id
    }

    override fun areContentsTheSame(oldItem: AudioContent.TrackState, newItem: AudioContent.TrackState): Boolean {
        return oldItem == newItem
    }

    override fun getChangePayload(oldItem: AudioContent.TrackState, newItem: AudioContent.TrackState): Any? {
        // Payload true marks a play-state change only. Any other difference returns null and gets
        // a full rebind.
        return if (oldItem.isPlaying != newItem.isPlaying) {
            true
        } else {
            null
        }
    }
}
