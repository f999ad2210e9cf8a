package com.fenriro.sdk.audiobrowser.ui

import android.os.Parcelable
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.SoundRawData
import kotlinx.parcelize.Parcelize

/** What a browser screen asks its sheet to do; kept in the view model's history for back and retry. */
sealed class AudioContentAction : Parcelable {
    @Parcelize object OpenMain : AudioContentAction()
    @Parcelize object OpenSearch : AudioContentAction()
    @Parcelize object OpenAllArtists : AudioContentAction()
    @Parcelize object OpenAllPlaylists : AudioContentAction()
    @Parcelize object OpenAllPopular : AudioContentAction()
    @Parcelize object OpenAllCategories : AudioContentAction()
    @Parcelize object OpenAllGenres : AudioContentAction()
    @Parcelize object OpenFavorite : AudioContentAction()
    @Parcelize object OpenRecent : AudioContentAction()
    @Parcelize object LoadMoreTracks : AudioContentAction()
    @Parcelize object PlayTrack : AudioContentAction()
    @Parcelize object DownloadTrack : AudioContentAction()
    @Parcelize data class OpenTracks(val category: AudioContentCategory) : AudioContentAction()
    @Parcelize data class OpenCategory(val category: AudioContentCategory) : AudioContentAction()
    @Parcelize data class OpenTracksByCategory(
        val category: AudioContentCategory,
        val soundstripeTag: AudioContentCategory,
    ) : AudioContentAction()
    @Parcelize data class ApplyTrack(val track: AudioSource, val soundRawData: SoundRawData?) : AudioContentAction()
    @Parcelize data class BrokenOrUnsupported(val result: TrackDataValidationResult) : AudioContentAction()
    @Parcelize data class Error(val text: String = "") : AudioContentAction()

    /** Playing and downloading concern one track, not a screen. */
    fun isTrackAction() = this is PlayTrack || this is DownloadTrack
}

/** Loading state of a browser list. */
sealed class AudioContentLoadingStatus {
    /** The first page is loading. */
    object First : AudioContentLoadingStatus()
    /** A further page is loading. */
    object InProgress : AudioContentLoadingStatus()
    /** More pages can be asked for. */
    object More : AudioContentLoadingStatus()
    object Idle : AudioContentLoadingStatus()
    /** Loaded, and nothing was found. */
    object Empty : AudioContentLoadingStatus()
}

/** The footer row of a V1 list. */
sealed class PlaceholderState {
    object Idle : PlaceholderState()
    object Loading : PlaceholderState()
    object LoadMore : PlaceholderState()
}
