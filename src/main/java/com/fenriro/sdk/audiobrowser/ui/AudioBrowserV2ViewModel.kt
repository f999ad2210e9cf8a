/*
 * Runs the V2 browser on top of BaseAudioBrowserViewModel. It covers loading of the main page,
 * categories, tags, track pages and search, plus preview playback and choosing a track. Every load
 * goes through launchLoad, which stores a retry in lastLoad, cancels the running load, publishes
 * First or InProgress, and starts the coroutine. Results pass through onTracks, onCategories or
 * handleError, which set the status and the lists. The selected track lives in
 * audioSourceManager.selectedTrack. updateTrackStates copies its playing and downloading flags
 * into both the current track list and the main page tracks, so every screen shows the same state.
 */
package com.fenriro.sdk.audiobrowser.ui

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.domain.asCategories
import com.fenriro.sdk.audiobrowser.domain.asTracks
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * The V2 browser (feed.fm, device tracks or Soundstripe, as [audioSourceManager] gives them):
 * main page, categories, tracks of a category or tag, search, preview and choice of a track.
 */
internal class AudioBrowserV2ViewModel(
    private val audioSourceManager: AudioBrowserManager,
    audioPlayer: AudioPlayer,
    audioDurationFormatter: DurationFormatter,
    musicDataExtractor: MusicDataExtractor,
    audioTrackDataValidator: TrackDataValidator,
    connectionManager: ConnectionManager,
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
) : BaseAudioBrowserViewModel(audioSourceManager, connectionManager, audioPlayer, musicDataExtractor) {

    /**
     * TRACKS_PER_PAGE sizes each page of trending tracks, and PLAYLISTS_NUMBER is how many
     * playlists loadCategoriesByType asks for.
     */
    private companion object {
        const val TAG = "ABV2"
        const val TRACKS_PER_PAGE = 20
        const val PLAYLISTS_NUMBER = 20
    }

    /**
     * Exposed for the fragments' adapters.
     */
    val durationFormatter: DurationFormatter = audioDurationFormatter
    val trackDataValidator: TrackDataValidator = audioTrackDataValidator

    private val mainPageTracks = MutableLiveData<List<AudioContent.TrackState>>(emptyList())
    val mainPageTracksData: LiveData<List<AudioContent.TrackState>> get() = mainPageTracks

    private val mainPageArtists = MutableLiveData<List<AudioContent.Category>>(emptyList())
    val mainPageArtistsData: LiveData<List<AudioContent.Category>> get() = mainPageArtists

    private val mainPagePlaylists = MutableLiveData<List<AudioContent.Category>>(emptyList())
    val mainPagePlaylistsData: LiveData<List<AudioContent.Category>> get() = mainPagePlaylists

    private val playlists = MutableLiveData<List<AudioContent.Category>>(emptyList())
    val playlistsData: LiveData<List<AudioContent.Category>> get() = playlists

    /**
     * One job for every kind of load, so starting any load cancels the previous one, search
     * included.
     */
    private var loadJob: Job? = null
    /**
     * The last non-blank query searched, or empty after closing search. Later pages reuse it,
     * whatever query they are given.
     */
    private var searchQuery = ""
    private var searchPage = 1
    /**
     * Set by onStop only when a preview was playing, and consumed by the next onStart.
     */
    private var wasPlayingBeforeStop = false

    /** The last load, repeated by [proceedTryAgain]. */
    private var lastLoad: (() -> Unit)? = null

    /**
     * Connects track rows to this ViewModel. Bookmark taps are ignored.
     */
    val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTogglePlayback(data: AudioContent.TrackState) = togglePlayback(data)
        override fun onTrackSelected(data: AudioContent.TrackState) = selectTrack(data)
        override fun onTrackCanceled(data: AudioContent.TrackState) = cancelTrackDownloading()
        override fun onBookmarkTap(data: AudioContent.TrackState) {}
    }

    fun isAllowed(): Boolean = audioSourceManager.isAllowed()

    fun requirePermissions(): Boolean = audioSourceManager.requireCheckPermissions()

    fun buildMainContentOptions(): AudioBrowserManager.ContentOptions = audioSourceManager.provideMainContentOptions()

    fun provideDefaultTrackImageResource(): Int = audioSourceManager.provideDefaultTrackImageRes()

    fun getLastAction(): AudioContentAction? = lastAction

    /**
     * Records OpenMain only when no action exists yet, so a retry doesn't push it again. The retry
     * is loadMain itself.
     */
    fun loadMain(): Unit {
        if (lastAction == null) handleAction(AudioContentAction.OpenMain)
        launchLoad(::loadMain) {
            val main = audioSourceManager.loadMainContent()
            val error = main.error
            if (error != null) {
                handleError(error.error)
            } else {
                mainPageTracks.value = main.trendingTracks
                mainPageArtists.value = main.trendingArtists
                mainPagePlaylists.value = main.trendingCategories
                tracksDataInternal.value = main.trendingTracks
                // The page is Empty only when all four lists are empty, genres included, although
                // genres are not stored here.
                val empty = main.trendingTracks.isEmpty() && main.trendingArtists.isEmpty() &&
                    main.trendingCategories.isEmpty() && main.trendingGenres.isEmpty()
                notifyContentLoadingStatus(if (empty) AudioContentLoadingStatus.Empty else AudioContentLoadingStatus.Idle, true)
            }
        }
    }

    fun openSearch() = handleAction(AudioContentAction.OpenSearch)

    fun openAllArtists() = handleAction(AudioContentAction.OpenAllArtists)

    fun openAllPlaylists() = handleAction(AudioContentAction.OpenAllPlaylists)

    fun openAllTrendingTracks() = handleAction(AudioContentAction.OpenAllPopular)

    /** A predefined category opens the list of its tags. */
    fun openCategory(category: AudioContentCategory) = handleAction(AudioContentAction.OpenCategory(category))

    /** An artist or playlist opens its tracks. */
    fun openPlaylist(category: AudioContentCategory) = handleAction(AudioContentAction.OpenTracks(category))

    fun openTracksByTag(category: AudioContentCategory, tag: AudioContentCategory) =
        handleAction(AudioContentAction.OpenTracksByCategory(category, tag))

    /**
     * ARTIST loads artists. Every other type loads PLAYLISTS_NUMBER playlists into the same list.
     */
    fun loadCategoriesByType(type: Type): Unit = launchLoad({ loadCategoriesByType(type) }) {
        val result = if (type == Type.ARTIST) audioSourceManager.loadArtists()
        else audioSourceManager.loadPlaylists(PLAYLISTS_NUMBER)
        onCategories(result)
    }

    /**
     * The tags replace the categories list, with the same status handling as categories.
     */
    fun loadTags(category: String): Unit = launchLoad({ loadTags(category) }) {
        onCategories(audioSourceManager.loadTags(category))
    }

    /**
     * Tracks of [category] (an artist or playlist), of [tag] within a predefined category, or the
     * trending tracks when both are null. [loadFirstPage] starts the list again.
     */
    fun loadTracks(category: AudioContentCategory?, tag: AudioContentCategory?, loadFirstPage: Boolean = true): Unit =
        launchLoad({ loadTracks(category, tag, loadFirstPage) }, firstPage = loadFirstPage) {
            // The page number comes from the manager, which restarts it for a first page.
            val page = audioSourceManager.getPageNumber(loadFirstPage)
            val result = when {
                // A tag is loaded with its parent category's internalId, or an empty id when there
                // is no category. A category alone is loaded with an empty id.
                tag != null -> audioSourceManager.loadTracksByCategory(tag, category?.internalId.orEmpty(), page)
                category != null -> audioSourceManager.loadTracksByCategory(category, "", page)
                else -> audioSourceManager.loadTrendingTracks(page, TRACKS_PER_PAGE)
            }
            onTracks(result, loadFirstPage)
        }

    /**
     * A new query starts again at page 1. Any other call asks for the next page of the stored
     * query.
     */
    fun searchTracks(query: String, isNewQuery: Boolean = false): Unit {
        if (isNewQuery) {
            searchQuery = query
            searchPage = 1
        } else {
            searchPage++
        }
        // A blank query cancels any pending search and clears the list with Idle, without a
        // request.
        if (searchQuery.isBlank()) {
            loadJob?.cancel()
            tracksDataInternal.value = emptyList()
            notifyContentLoadingStatus(AudioContentLoadingStatus.Idle, true)
            return
        }
        val page = searchPage
        // The retry first steps the counter back, so re-entering reaches the same page. For
        // example, page 3 fails, the retry sets 2, and the call raises it to 3 again. A new query
        // retries from page 1.
        launchLoad({ searchPage = page - 1; searchTracks(query, isNewQuery) }, firstPage = isNewQuery) {
            onTracks(audioSourceManager.searchTracks(searchQuery, page), isNewQuery, AudioContentLoadingStatus.Idle)
        }
    }

    /** Shows the first-page loader while a query is typed, before the debounced search runs. */
    fun setSearchProgress(query: String) {
        // A query equal to the one already searched doesn't trigger the loader again.
        if (query.isNotBlank() && query != searchQuery) {
            notifyContentLoadingStatus(AudioContentLoadingStatus.First, true)
        }
    }

    fun setupLoadMoreButton() {
        // The button status is set only when more pages exist and nothing is loading.
        if (existsNextPage() && isAudioContentLoadingIdle()) {
            notifyContentLoadingStatus(AudioContentLoadingStatus.More, true)
        }
    }

    fun onCancelSearch() {
        searchCancelEventInternal.value = Event(true)
    }

    /**
     * A pending search is cancelled only when a query was active. The list then returns to the
     * main page tracks.
     */
    fun onSearchClose() {
        if (searchQuery.isNotBlank()) {
            loadJob?.cancel()
            notifyContentLoadingStatus(AudioContentLoadingStatus.Idle, true)
        }
        searchQuery = ""
        tracksDataInternal.value = mainPageTracks.value
    }

    fun clearTracksList() {
        tracksDataInternal.value = emptyList()
    }

    fun clearCategoriesList() {
        playlists.value = emptyList()
    }

    /**
     * With no load recorded yet, the main page is loaded.
     */
    fun proceedTryAgain() {
        hideNoConnection()
        (lastLoad ?: ::loadMain).invoke()
    }

    /**
     * Resumes only if a track is still selected, calling play with 0 as togglePlayback does.
     */
    fun onStart() {
        if (wasPlayingBeforeStop) {
            audioSourceManager.selectedTrack?.let { audioPlayer.play(false, 0) }
            wasPlayingBeforeStop = false
        }
    }

    /**
     * Reads the player state before pausing, so onStart knows whether to resume.
     */
    fun onStop() {
        wasPlayingBeforeStop = audioPlayer.isPlaying
        if (wasPlayingBeforeStop) audioPlayer.pause()
    }

    /**
     * Clears the selection, the player and the flags on every list.
     */
    fun stopPlayback() {
        audioSourceManager.resetSelectedTrack()
        resetPlayback()
        updateTrackStates(null, downloading = false)
    }

    /**
     * The selected track stays marked as playing, but its downloading mark and the processing flag
     * are cleared, so it can be chosen again.
     */
    fun cancelTrackDownloading() {
        cancelApplyingTrack()
        audioSourceManager.sourceRepository.sdkDownloadManager.cancel()
        isProcessingTrack = false
        val selected = audioSourceManager.selectedTrack
        updateTrackStates(selected?.source?.id, downloading = false)
    }

    fun cancelTrackProcessing() = cancelTrackDownloading()

    /**
     * Pauses the preview and clears every row's marks, while the selected track stays in the
     * manager.
     */
    fun prepareTrackCut() {
        audioPlayer.pause()
        updateTrackStates(null, downloading = false)
    }

    /**
     * Tapping the playing row stops it. Any other row first cancels a running download, then
     * becomes the selected, playing preview.
     */
    private fun togglePlayback(data: AudioContent.TrackState) {
        if (data.isPlaying) {
            stopPlayback()
            return
        }
        cancelTrackDownloading()
        audioSourceManager.selectedTrack = data.copy(isPlaying = true)
        SdkLogger.debug(TAG, "Play track preview = ${data.source.uri}")
        audioPlayer.prepareTrack(data.source.uri)
        audioPlayer.play(false, 0)
        updateTrackStates(data.source.id, downloading = false)
    }

    /**
     * Ignored while a track is still processing, so a second choice can't start a parallel
     * download. The track is selected with both flags, marked downloading on every list, recorded
     * as DownloadTrack, and then processed.
     */
    private fun selectTrack(data: AudioContent.TrackState) {
        if (isProcessingTrack) return
        audioPlayer.pause()
        audioSourceManager.selectedTrack = data.copy(isPlaying = true, isDownloading = true)
        updateTrackStates(data.source.id, downloading = true)
        handleAction(AudioContentAction.DownloadTrack)
        processTrack(data)
    }

    /** Marks [playingId] as the playing (and, with [downloading], downloading) track of every list. */
    private fun updateTrackStates(playingId: String?, downloading: Boolean) {
        // With a null playingId, every track loses both flags. Downloading is set only on the
        // matching track.
        fun List<AudioContent.TrackState>?.mark() = this?.map {
            val current = it.source.id == playingId
            it.copy(isPlaying = current, isDownloading = current && downloading)
        }
        tracksDataInternal.value = tracksDataInternal.value.mark()
        mainPageTracks.value = mainPageTracks.value.mark()
    }

    /**
     * Any result other than Success or Error just returns the status to Idle.
     */
    private fun onCategories(result: AudioContentResult) {
        when (result) {
            is AudioContentResult.Success -> {
                playlists.value = result.items.asCategories()
                notifyContentLoadingStatus(
                    if (result.items.isEmpty()) AudioContentLoadingStatus.Empty else AudioContentLoadingStatus.Idle, true
                )
            }
            is AudioContentResult.Error -> handleError(result.error)
            else -> notifyContentLoadingStatus(AudioContentLoadingStatus.Idle, true)
        }
    }

    /**
     * The status goes before the list: the search shows its "no matches" notice for an empty list
     * that comes while the status is Idle, which is its status for an empty result ([emptyStatus]).
     */
    private fun onTracks(result: AudioContentResult, firstPage: Boolean, emptyStatus: AudioContentLoadingStatus = AudioContentLoadingStatus.Empty) {
        // Results other than Success or Error only set Idle and leave the list untouched.
        when (result) {
            is AudioContentResult.Success -> {
                // The selected track is marked as playing in the new page. A later page doesn't
                // mark it downloading.
                val playingId = audioSourceManager.selectedTrack?.source?.id
                val page = result.items.asTracks().map { it.copy(isPlaying = it.source.id == playingId) }
                // Later pages are appended. For example, a second page of 20 after 20 rows gives
                // 40.
                val tracks = if (firstPage) page else tracksDataInternal.value.orEmpty() + page
                // An empty list takes emptyStatus. Otherwise More when the manager reports another
                // page, else Idle.
                val status = when {
                    tracks.isEmpty() -> emptyStatus
                    existsNextPage() -> AudioContentLoadingStatus.More
                    else -> AudioContentLoadingStatus.Idle
                }
                notifyContentLoadingStatus(status, true)
                tracksDataInternal.value = tracks
            }
            is AudioContentResult.Error -> handleError(result.error)
            else -> notifyContentLoadingStatus(AudioContentLoadingStatus.Idle, true)
        }
    }

    /** No connection shows the sheet's no-connection state; any other failure the error screen. */
    private fun handleError(error: Throwable) {
        // The status goes back to Idle first, so no loader stays visible with the error.
        SdkLogger.warning(TAG, "Cannot load content: $error")
        notifyContentLoadingStatus(AudioContentLoadingStatus.Idle, true)
        // A connection error, or any failure while offline, shows the no-connection state. All
        // other failures open the error screen.
        if (error is TrackLoadingException.ConnectionError || !isConnected) {
            notifyInternetConnectionState(true)
        } else {
            handleAction(AudioContentAction.Error())
        }
    }

    /**
     * Stores retry before anything else, so even a load cancelled by a later one leaves that later
     * load as the one proceedTryAgain repeats.
     */
    private fun launchLoad(retry: () -> Unit, firstPage: Boolean = true, block: suspend () -> Unit) {
        lastLoad = retry
        loadJob?.cancel()
        // A first page shows First, the full-screen loader. A further page shows InProgress.
        notifyContentLoadingStatus(
            if (firstPage) AudioContentLoadingStatus.First else AudioContentLoadingStatus.InProgress, true
        )
        loadJob = viewModelScope.launch { block() }
    }
}
