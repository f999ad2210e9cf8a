/*
 * Groups a playlist's videos with their transitions and a seek position. It also provides an empty
 * playlist constant, a log string, and a conversion of the videos to a serializable playlist.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.session.SerializableVideoPlaylist
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.ext.asSerializableList

/**
 * seekPositionMs stays -1 unless the caller passes a position.
 */
internal data class VideoPlaylist(
    val videos: List<VideoRecordRange>,
    val transitions: List<TransitionData>,
    val seekPositionMs: Long = -1,
) {
    fun asSerializableVideoPlaylist() =
        SerializableVideoPlaylist(videos.asSerializableList(), listOf())
}

/** A playlist with no videos. */
internal val emptyVideoPlaylist = VideoPlaylist(emptyList(), emptyList())

/** The videos and transitions of the playlist, for logs. */
internal fun VideoPlaylist.printDebugPretty(): String =
    "VideoPlaylist(videos = ${videos.map { "${it.mediaId}:${it.playFromMs}-${it.playToMs}" }}, " +
        "transitions = ${transitions.map { "${it.leftVideoRecordId}->${it.rightVideoRecordId}:${it.effectProvider.id}" }}, " +
        "seek = $seekPositionMs)"
