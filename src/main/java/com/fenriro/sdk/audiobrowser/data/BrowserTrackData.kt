package com.fenriro.sdk.audiobrowser.data

import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackCategory

/** A row of the V1 browser: a category to open or a track to play, download and choose. */
sealed class BrowserTrackData {
    data class Category(val trackCategory: TrackCategory, val hasParent: Boolean) : BrowserTrackData() {
        val title: String get() = trackCategory.name
    }

    data class Track(
        val durationTrackData: DurationTrackData,
        val isPlaying: Boolean = false,
        val isDownloading: Boolean = false,
        val positionMs: Long = 0L,
    ) : BrowserTrackData()
}

/** What the V1 browser shows: categories (of a parent, or the top ones), tracks, or the device library. */
sealed class ContentData {
    data class Categories(val category: BrowserTrackData.Category?) : ContentData()
    data class Tracks(val category: BrowserTrackData.Category?) : ContentData()
    object Library : ContentData()
}

/** Loading state of the V1 list. */
sealed class LoadingStatus {
    data class InProgress(val isRetry: Boolean = false) : LoadingStatus()
    data class Success(val trackList: List<BrowserTrackData>) : LoadingStatus()
    data class SuccessLoadMore(val trackList: List<BrowserTrackData>) : LoadingStatus()
    data class Error(val error: TrackLoadingException) : LoadingStatus()
}

/** The V1 browser's screen; [downloadedTrack] is a track ready to hand back. */
data class AudioBrowserState(
    val loadingStatus: LoadingStatus,
    val contentData: ContentData,
    val lastChosenItem: BrowserTrackData? = null,
    val searchQuery: String? = null,
    val downloadedTrack: DurationTrackData? = null,
)
