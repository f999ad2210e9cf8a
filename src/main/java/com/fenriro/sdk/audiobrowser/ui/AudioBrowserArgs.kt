package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** What the V1 browser is opened with. */
@Parcelize
data class AudioBrowserArgs(
    val minTrackDurationMs: Long,
    val observeActiveAudioTrack: Boolean = false,
) : Parcelable

/**
 * What the V2 browser and the music library are opened with: the shortest track accepted, the
 * video the track is for, and whether the track is cut to it from [fromPositionMs].
 */
@Parcelize
data class AudioBrowserV2Args(
    val minTrackDurationMs: Long,
    val videoDurationMs: Long,
    val requireCutting: Boolean,
    val fromPositionMs: Long,
) : Parcelable
