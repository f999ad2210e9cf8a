/*
 * Loads the music library screens (featured home, paginated track lists for popular, category,
 * recent and search results, collections and genres, and favorites) into LiveData. It also keeps
 * each list's playing and downloading flags in line with the one selected track held by
 * audioBrowserManager. Each loader runs on viewModelScope and calls a private suspend helper. The
 * helper queries sourceRepository on Dispatchers.IO and wraps the outcome in an
 * AudioContentResult. The launching method then appends the new page to the current list,
 * re-applies favorite flags through mapFavoriteTracks, and sends failures to proceedLoadingError.
 * Most loaders share the single loadTracksJob and cancel it before starting. User actions go into
 * actionsHistory so that proceedTryAgain can repeat the last one once the connection is back.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.MainContent
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.domain.asCategories
import com.fenriro.sdk.audiobrowser.domain.asTracks
import com.fenriro.sdk.audiobrowser.domain.resetDownloading
import com.fenriro.sdk.audiobrowser.domain.resetPlaying
import com.fenriro.sdk.audiobrowser.musiclibrary.MusicLibraryConfig
import com.fenriro.sdk.audiobrowser.musiclibrary.buildMusicLibraryFeatured
import com.fenriro.sdk.audiobrowser.musiclibrary.mapFavoriteTracks
import com.fenriro.sdk.audiobrowser.ui.AudioContentAction
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.audiobrowser.ui.BaseAudioBrowserViewModel
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Forwards the shared managers to the base view model and keeps musicLibraryConfig privately as
 * the source of the feature flags exposed below.
 */
internal class MusicLibraryViewModel(
    audioBrowserManager: AudioBrowserManager,
    audioPlayer: AudioPlayer,
    musicDataExtractor: MusicDataExtractor,
    connectionManager: ConnectionManager,
    private val musicLibraryConfig: MusicLibraryConfig,
    val durationFormatter: DurationFormatter,
    val trackDataValidator: TrackDataValidator
) : BaseAudioBrowserViewModel(
    audioBrowserManager = audioBrowserManager,
    connectionManager = connectionManager,
    audioPlayer = audioPlayer,
    musicDataExtractor = musicDataExtractor
) {
    companion object {
        /**
         * Tag for every debug and warning log written by this view model.
         */
        private const val TAG = "ABV2MusicLibrary"
    }

    /**
     * Replaced as a whole by each categories load, and cleared to an empty list before the request
     * so items of the previous type are not shown meanwhile.
     */
    private val _categoriesData = MutableLiveData<List<AudioContent.Category>>()
    val categoriesData: LiveData<List<AudioContent.Category>> = _categoriesData

    /**
     * Besides backing the favorites screen, this list is the reference that mapFavoriteTracks
     * applies to every other list. It is internal, so other code in the module can write it too.
     */
    internal val _favoriteTracksData = MutableLiveData<List<AudioContent.TrackState>>()
    val favoriteTracksData: LiveData<List<AudioContent.TrackState>> = _favoriteTracksData

    /**
     * Recent tracks, grown page by page by loadRecentTracks and emptied by clearRecentList.
     */
    private val _recentTracksData = MutableLiveData<List<AudioContent.TrackState>>()
    val recentTracksData: LiveData<List<AudioContent.TrackState>> = _recentTracksData

    /**
     * Null until the first featured load. The isNullOrEmpty extension below treats null and
     * content with all three lists empty alike, and that test picks the full-screen or in-progress
     * loader.
     */
    internal val _homeData = MutableLiveData<MainContent?>()
    val homeData: LiveData<MainContent?> = _homeData

    /**
     * Written only by setTabsScroll.
     */
    private val _musicLibraryTabsScrollState = MutableLiveData<Boolean>()
    val musicLibraryTabsScrollState: LiveData<Boolean> = _musicLibraryTabsScrollState

    /**
     * Starts from the config flag. loadFavoriteTracksInternal then switches it on or off depending
     * on how the favorites request ends.
     */
    private val _musicLibraryFavoriteState = MutableLiveData(musicLibraryConfig.isFavoritesEnabled)
    val musicLibraryFavoriteState: LiveData<Boolean> = _musicLibraryFavoriteState

    /**
     * Shared by the list loaders. Each cancels it before launching, so the result of an older
     * request is dropped instead of being appended to a list the user has already left.
     */
    private var loadTracksJob: Job? = null

    /**
     * Starts as Event(false). A new Event(true) is posted when a page fails while earlier data is
     * still shown.
     */
    internal val _errorSnackbarData = MutableLiveData(Event(false))
    val errorSnackbarData: LiveData<Event<Boolean>> = _errorSnackbarData

    /**
     * Set by openCategory and read by getMoreTracks. While it is null, loading more does nothing.
     */
    private var currentCollection: AudioContentCategory? = null

    /**
     * Read by proceedTryAgain when it repeats a PlayTrack or DownloadTrack action. This class
     * never assigns it, so it stays TRACKS unless a caller sets it.
     */
    var playbackSourceData: PlaybackDataSource = PlaybackDataSource.TRACKS

    /**
     * Written by onStop and read by onStart. stopPlayback clears it, so a track stopped on purpose
     * is not resumed when the screen returns.
     */
    var wasPlayingBeforeOnStop = false
    var playerPositionBeforeOnStop = 0L

    /**
     * Records OpenMain for retry, then loads favorites and featured content together. It stores
     * favorites first, so the home list and later loads can use them.
     */
    fun getFeaturedData() {
        actionsHistory.add(AudioContentAction.OpenMain)
        // Only pending list loads are cancelled here. This launch is not stored in loadTracksJob,
        // so other loaders cannot cancel it.
        loadTracksJob?.cancel()

        // No home content yet gives the First loader; a refresh of existing content gives
        // InProgress.
        if (_homeData.value.isNullOrEmpty()) {
            audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.First)
        } else {
            audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.InProgress)
        }

        viewModelScope.launch {
            // Each flow emits exactly once, so the combine lambda runs once, after both requests
            // have finished. The empty collect() drives it.
            flow {
                emit(loadFavoriteTracksInternal())
            }.combine(flow {
                emit(getFeaturedInternal())
            }) { favoriteTracks, featured ->
                if (favoriteTracks is AudioContentResult.Success) {
                    // A favorites failure is ignored here and the previous favorites list is kept.
                    _favoriteTracksData.value = favoriteTracks.items.asTracks()
                }
                if (featured is AudioContentResult.SuccessLoadFeatured) {
                    _homeData.value = featured.main
                } else {
                    // existsPreviousData is false, so a non-connection failure stops playback and
                    // shows the error action even when home content already exists.
                    proceedLoadingError(featured, false)
                }
                // Set to Idle whatever the outcome, once both results are handled.
                audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
            }.collect()
        }
    }

    /**
     * Builds the featured content around the selected track, then marks favorites in its trending
     * tracks using _favoriteTracksData as it is at that moment. Content whose trending tracks,
     * categories and genres are all empty becomes TracksNotFound.
     */
    internal suspend fun getFeaturedInternal(): AudioContentResult = withContext(Dispatchers.IO) {
        when (val result = audioBrowserManager.sourceRepository.loadTrendingTracks(PaginationParams(0, 0))) {
            is Result.Data -> {
                val featured = result.data.buildMusicLibraryFeatured(audioBrowserManager.selectedTrack).run {
                    copy(
                        trendingTracks = mapFavoriteTracks(trendingTracks, _favoriteTracksData.value)
                    )
                }

                featured.takeIf { !it.isNullOrEmpty() }
                    ?.run { AudioContentResult.SuccessLoadFeatured(this) }
                    ?: AudioContentResult.Error(TrackLoadingException.TracksNotFound())
            }
            is Result.Failure -> AudioContentResult.Error(result.exception)
        }
    }

    /**
     * Reloads favorites and re-applies their flags to the track, recent and home lists. The job is
     * stored in loadTracksJob, so a later list load cancels it.
     */
    fun syncFeaturedDataWithFavoriteTracks() {
        loadTracksJob?.cancel()

        loadTracksJob = viewModelScope.launch {
                loadFavoriteTracksInternal().run {
                    if (this is AudioContentResult.Success) {
                        _favoriteTracksData.value = items.asTracks()
                        updateTrackLists()
                    }
                }

                // The loader is cleared only when home content exists. Otherwise the current
                // status, such as First, is kept.
                if (!_homeData.value.isNullOrEmpty()) {
                    audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
                }
        }
    }

    /**
     * Loads one page of all popular tracks and appends it. For example, 20 tracks already shown
     * plus a page of 20 gives a list of 40. On page 1, prepareForTracksRequest empties the list
     * first, so the page replaces it.
     */
    fun getAllTracks(loadFirstPage: Boolean = false) {
        loadTracksJob?.cancel()
        val currentPage = audioBrowserManager.getPageNumber(loadFirstPage)
        prepareForTracksRequest(currentPage)

        loadTracksJob = viewModelScope.launch {
            getAllTracksInternal(currentPage).apply {
                // Idle is set before the result is checked. proceedLoadingError may still post
                // another status or action for failures.
                audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle

                if (this is AudioContentResult.Success) {
                    val list = ArrayList<AudioContent.TrackState>().apply {
                        tracksDataInternal.value?.let { addAll(it) }
                        addAll(items.asTracks())
                    }
                    tracksDataInternal.value = mapFavoriteTracks(list, _favoriteTracksData.value)
                } else {
                    SdkLogger.warning(TAG, "Cannot load all popular tracks")
                    // !loadFirstPage is passed as existsPreviousData: a failed later page shows
                    // the snackbar and keeps the list, while a failed first page shows the error
                    // action.
                    proceedLoadingError(this@apply, !loadFirstPage)
                }
            }
        }
    }

    /**
     * Marks as playing the track whose id matches the selected track and clears every downloading
     * flag. The next page is stored before the empty check, so an empty page still updates paging,
     * and then it turns into TracksNotFound.
     */
    private suspend fun getAllTracksInternal(currentPage: Int): AudioContentResult =
        withContext(Dispatchers.IO) {
            when (val result = audioBrowserManager.sourceRepository.loadAllTracks(currentPage)) {
                is Result.Data -> {
                    val listOfTracks = result.data.trendingTracks.map { audioSource ->
                        AudioContent.TrackState(
                            source = audioSource,
                            isPlaying = audioSource.id == audioBrowserManager.selectedTrack?.source?.id,
                            isDownloading = false
                        )
                    }
                    audioBrowserManager.setNextParams(result.data.nextPage)
                    listOfTracks.takeIf { it.isNotEmpty() }
                        ?.run { AudioContentResult.Success(this) }
                        ?: AudioContentResult.Error(TrackLoadingException.TracksNotFound())
                }
                is Result.Failure -> AudioContentResult.Error(result.exception)
            }
        }

    /**
     * Collections and genres share loadCategories and differ only in the Type passed.
     */
    fun getAllCollections() {
        loadCategories(Type.COLLECTION)
    }

    /**
     * Always starts the category from its first page with the full-screen loader. It does not
     * change currentCollection, which getMoreTracks uses.
     */
    fun getTracks(category: AudioContentCategory) {
        audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.First
        loadTracks(category, loadFirstPage = true)
    }

    /**
     * Records LoadMoreTracks so a retry can repeat it. The load runs only when the track list has
     * a value, even an empty one, and currentCollection is set. Otherwise the status stays
     * InProgress.
     */
    fun getMoreTracks() {
        actionsHistory.add(AudioContentAction.LoadMoreTracks)
        audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.InProgress
        tracksDataInternal.value?.size?.let {
            loadTracks(currentCollection)
        }
    }

    fun getAllGenres() {
        loadCategories(Type.GENRE)
    }

    /**
     * Uses the First loader and an empty list, then replaces the categories with the result. Idle
     * is posted after success or failure.
     */
    private fun loadCategories(categoriesType: Type) {
        audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.First
        _categoriesData.value = emptyList()
        loadTracksJob?.cancel()

        loadTracksJob = viewModelScope.launch {
            loadCategoryInternal(categoriesType).apply {
                if (this is AudioContentResult.Success) {
                    _categoriesData.value = this.items.asCategories()
                } else {
                    // existsPreviousData is false, so any non-connection failure shows the error
                    // action.
                    proceedLoadingError(this@apply, false)
                }
            }
            audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.Idle)
        }
    }

    /**
     * Delegates to loadCategory on Dispatchers.IO, passing this view model and the type.
     */
    private suspend fun loadCategoryInternal(categoriesType: Type): AudioContentResult =
        withContext(Dispatchers.IO) {
            loadCategory(this@MusicLibraryViewModel, categoriesType)
        }

    /**
     * A null category makes this a no-op: no cancel, no page lookup, no status change.
     */
    private fun loadTracks(
        category: AudioContentCategory?,
        loadFirstPage: Boolean = false
    ) {
        category?.let {
            loadTracksJob?.cancel()
            val currentPage = audioBrowserManager.getPageNumber(loadFirstPage)
            prepareForTracksRequest(currentPage)

            loadTracksJob = viewModelScope.launch {
                loadTracksInternal(category, currentPage).apply {
                    audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle

                    // Same append-and-remap as getAllTracks: old items first, then the new page,
                    // with favorite flags applied to the whole list.
                    if (this is AudioContentResult.Success) {
                        val list = ArrayList<AudioContent.TrackState>().apply {
                            tracksDataInternal.value?.let { addAll(it) }
                            addAll(items.asTracks())
                        }
                        tracksDataInternal.value = mapFavoriteTracks(list, _favoriteTracksData.value)
                    } else {
                        SdkLogger.warning(TAG, "Cannot load tracks")
                        proceedLoadingError(this@apply, !loadFirstPage)
                    }
                }
            }
        }
    }

    /**
     * Same mapping as the other track loaders. content.nextPage is saved for the following
     * getMoreTracks call.
     */
    private suspend fun loadTracksInternal(
        category: AudioContentCategory,
        currentPage: Int
    ): AudioContentResult = withContext(Dispatchers.IO) {
        when (val result = audioBrowserManager.sourceRepository.loadTracks(category, currentPage)) {
            is Result.Data -> {
                val content = result.data
                val listOfTracks = content.trendingTracks.map { audioSource ->
                    AudioContent.TrackState(
                        source = audioSource,
                        isPlaying = audioSource.id == audioBrowserManager.selectedTrack?.source?.id,
                        isDownloading = false
                    )
                }
                audioBrowserManager.setNextParams(content.nextPage)
                listOfTracks.takeIf { it.isNotEmpty() }
                    ?.run { AudioContentResult.Success(this) }
                    ?: AudioContentResult.Error(
                        TrackLoadingException.TracksNotFound()
                    )
            }
            is Result.Failure -> AudioContentResult.Error(result.exception)
        }
    }

    /**
     * Replaces the whole favorites list. There is no paging, so old items are not kept.
     */
    fun loadFavoriteTracks() {
        loadTracksJob?.cancel()

        loadTracksJob = viewModelScope.launch {
            loadFavoriteTracksInternal().apply {
                /** Убираем лоадер на страничке Favorite */
                audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
                if (this is AudioContentResult.Success) {
                    val list = ArrayList<AudioContent.TrackState>().apply {
                        addAll(items.asTracks())
                    }
                    _favoriteTracksData.value = list
                } else {
                    SdkLogger.warning(TAG, "Cannot load favorite tracks")

                    // A ClientError while no favorites are shown yet gives an empty list, which
                    // the screen can show as empty. The same error while favorites are shown, or
                    // any other error, goes to proceedLoadingError with existing data assumed, so
                    // it shows the snackbar unless it is a connection error.
                    if (this is AudioContentResult.Error) {
                        val isEmpty = _favoriteTracksData.value.isNullOrEmpty()

                        if (this.error is TrackLoadingException.ClientError && isEmpty) {
                            _favoriteTracksData.value = emptyList()
                        } else {
                            proceedLoadingError(this@apply, true)
                        }
                    }
                }
            }
        }
    }

    /**
     * Unlike the other loaders, an empty result is still Success, so having no favorites is not an
     * error. Because this runs on the IO dispatcher, favorite state changes use postValue.
     */
    internal suspend fun loadFavoriteTracksInternal(): AudioContentResult = withContext(Dispatchers.IO) {
        SdkLogger.debug(TAG, "Load favorite tracks")

        when (val result = audioBrowserManager.sourceRepository.loadFavoriteTracks()) {
            is Result.Data -> {
                val resultList = result.data.trendingTracks.map { audioSource ->
                    AudioContent.TrackState(
                        source = audioSource,
                        isPlaying = audioSource.id == audioBrowserManager.selectedTrack?.source?.id,
                        isDownloading = false
                    )
                }

                // Turns the favorites feature back on after a success, but only when the config
                // allows favorites.
                if (_musicLibraryFavoriteState.value == false && isFavoritesEnabled()) {
                    _musicLibraryFavoriteState.postValue(true)
                }

                AudioContentResult.Success(resultList)
            }
            is Result.Failure -> {
                val error = result.exception
                // Any failure except a lost connection hides favorites; a connection error leaves
                // the flag as it was.
                if (error !is TrackLoadingException.ConnectionError) {
                    _musicLibraryFavoriteState.postValue(false)
                }
                AudioContentResult.Error(error)
            }
        }
    }

    /**
     * Pages through recent tracks the same way getAllTracks does, but into _recentTracksData.
     * prepareForTracksRequest empties only the shared track list, so the recent list is cleared
     * separately here, and only once a first page has arrived successfully.
     */
    fun loadRecentTracks(loadFirstPage: Boolean = false) {
        loadTracksJob?.cancel()
        val currentPage = audioBrowserManager.getPageNumber(loadFirstPage)
        prepareForTracksRequest(currentPage)

        loadTracksJob = viewModelScope.launch {
                loadRecentTracksInternal(currentPage).apply {
                    audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle

                    if (this is AudioContentResult.Success) {
                        if(loadFirstPage) {
                             _recentTracksData.value = emptyList()
                        }

                        val list = ArrayList<AudioContent.TrackState>().apply {
                            _recentTracksData.value?.let { addAll(it) }
                            addAll(items.asTracks())
                        }
                        _recentTracksData.value = mapFavoriteTracks(list, _favoriteTracksData.value)
                    } else {
                        SdkLogger.warning(TAG, "Cannot load recent tracks")

                        // A recent list that never loaded becomes empty so the screen can show its
                        // empty state. Failures are always handled as if data existed, which gives
                        // the snackbar path for non-connection errors.
                        _recentTracksData.value.let { data ->
                            if (data.isNullOrEmpty()) {
                                _recentTracksData.value = emptyList()
                            }
                        }

                        proceedLoadingError(this@apply, true)
                    }
                }
        }
    }

    /**
     * Same mapping and paging as the other track loaders. An empty page becomes TracksNotFound.
     */
    private suspend fun loadRecentTracksInternal(pageNumber: Int)= withContext(Dispatchers.IO) {
        SdkLogger.debug(TAG, "Load recent tracks")

        when (val result = audioBrowserManager.sourceRepository.loadRecentTracks(pageNumber)) {
            is Result.Data -> {
                val listOfTracks = result.data.trendingTracks.map { audioSource ->
                    AudioContent.TrackState(
                        source = audioSource,
                        isPlaying = audioSource.id == audioBrowserManager.selectedTrack?.source?.id,
                        isDownloading = false
                    )
                }
                audioBrowserManager.setNextParams(result.data.nextPage)
                listOfTracks.takeIf { it.isNotEmpty() }
                    ?.run { AudioContentResult.Success(this) }
                    ?: AudioContentResult.Error(TrackLoadingException.TracksNotFound())
            }
            is Result.Failure -> AudioContentResult.Error(result.exception)
        }
    }

    fun clearRecentList() {
        _recentTracksData.value = emptyList()
    }

    fun isRecentEnabled(): Boolean = musicLibraryConfig.isRecentEnabled

    fun isSearchEnabled(): Boolean = musicLibraryConfig.isSearchEnabled

    fun openSearch() {
        handleAction(AudioContentAction.OpenSearch)
    }

    fun openAllCategories() {
        handleAction(AudioContentAction.OpenAllCategories)
    }

    fun openAllGenres() {
        handleAction(AudioContentAction.OpenAllGenres)
    }

    fun openAllPopular() {
        // Clears the shared track list so tracks from a previous category or search are not shown
        // while the popular list loads.
        tracksDataInternal.value = emptyList()
        handleAction(AudioContentAction.OpenAllPopular)
    }

    fun openCategory(category: AudioContentCategory) {
        tracksDataInternal.value = emptyList()
        // Remembered so that getMoreTracks can page through this category later.
        currentCollection = category
        handleAction(AudioContentAction.OpenTracks(category))
    }

    /**
     * Does nothing while a track is being processed. Otherwise it clears downloading flags and
     * takes the selected track from the list that sourceData names. Tapping a playing track clears
     * its flags and resets playback. When connected, it marks the track and plays it from position
     * 0. When offline, it pauses, records PlayTrack for retry and shows the no-connection state.
     */
    fun togglePlayback(
        data: AudioContent.TrackState,
        sourceData: PlaybackDataSource = PlaybackDataSource.TRACKS
    ) {
        if (!isProcessingTrack) {
            cancelTrackDownloading()
            setSelectedTrack(data, sourceData)
            when {
                data.isPlaying -> {
                    updatePlayback(data, sourceData)
                    resetPlayback()
                }
                isConnected -> {
                    updatePlayback(data, sourceData)
                    audioPlayer.prepareTrack(data.source.uri)
                    audioPlayer.play(true, 0L)
                }
                else -> {
                    audioPlayer.pause()
                    actionsHistory.add(AudioContentAction.PlayTrack)
                    notifyInternetConnectionState(true)
                }
            }
        }
    }

    /**
     * Stores the list's own instance with its current flags rather than the given data. If the id
     * is not found in that list, the selected track becomes null.
     */
    private fun setSelectedTrack(data: AudioContent.TrackState, playbackData: PlaybackDataSource) {
        with(audioBrowserManager) {
            selectedTrack = when (playbackData) {
                PlaybackDataSource.HOME -> _homeData.value?.trendingTracks?.find { it.source.id == data.source.id }
                PlaybackDataSource.FAVORITE -> _favoriteTracksData.value?.find { it.source.id == data.source.id }
                PlaybackDataSource.RECENT -> _recentTracksData.value?.find { it.source.id == data.source.id }
                else -> tracksDataInternal.value?.find { it.source.id == data.source.id }
            }
        }
    }

    /**
     * HOME updates both the home trending tracks and the shared track list; every other source
     * updates only its own list.
     */
    private fun updatePlayback(data: AudioContent.TrackState, sourceData: PlaybackDataSource) {
        when (sourceData) {
            PlaybackDataSource.HOME -> {
                updateHomeDataPlayback(data)
                updateSearchListPlayback(data)
            }
            PlaybackDataSource.FAVORITE -> updateFavoritePlayback(data)
            PlaybackDataSource.RECENT -> updateRecentPlayback(data)
            else -> updateTrackListPlayback(data)
        }
    }

    /**
     * Stops playback only when the given track is both a favorite and the currently selected
     * track.
     */
    internal fun cancelSelectedFavoriteTrack(data: AudioContent.TrackState) {
        if (data.source.isFavorite && data.source.id == audioBrowserManager.selectedTrack?.source?.id) {
            cancelApplyingTrack()
            stopPlayback()
        }
    }

    /**
     * Pauses and resets the player, clears the playing flags in every list and the selected track,
     * and drops the resume flag used by onStart.
     */
    fun stopPlayback() {
        audioPlayer.run {
            pause()
            reset()
        }
        resetPlayingState()
        wasPlayingBeforeOnStop = false
    }

    /**
     * Turns the percentage progress into milliseconds. For example, durationMs 200000 at progress
     * 25 gives 50000. Without a selected track, the previous snapshot is kept and the player is
     * only paused.
     */
    fun onStop() {
        audioBrowserManager.selectedTrack?.let {
            wasPlayingBeforeOnStop = audioPlayer.isPlaying
            playerPositionBeforeOnStop =
                (it.source.durationMs.toFloat() * this.trackPlaybackProgress / 100).toLong()
        }

        audioPlayer.pause()
    }

    /**
     * Resumes at the saved position only if the track was playing when onStop ran.
     */
    fun onStart() {
        if (wasPlayingBeforeOnStop) {
            audioPlayer.play(true, playerPositionBeforeOnStop)
        }
    }

    /**
     * Clears the playing flag in all four lists. Home content is copied only when it exists, and
     * then the selected track is reset in the manager.
     */
    private fun resetPlayingState() {
        tracksDataInternal.value = tracksDataInternal.value?.resetPlaying()
        _favoriteTracksData.value = _favoriteTracksData.value?.resetPlaying()
        _recentTracksData.value = _recentTracksData.value?.resetPlaying()
        _homeData.value?.let {
            _homeData.value = it.copy(
                trendingTracks = it.trendingTracks.resetPlaying()
            )
        }
        audioBrowserManager.resetSelectedTrack()
    }

    /**
     * A non-blank query shows the full loader; a blank one clears it.
     */
    fun setSearchProgress(query: String) {
        if (query.isNotBlank()) {
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.First
        } else {
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
        }
    }

    /**
     * Kept so that proceedTryAgain can repeat the last search.
     */
    private var lastSearchQuery = ""

    /**
     * The query is stored even when it is empty, and an empty query only clears the results. A
     * query of spaces is not empty, so it is still sent. After success, Idle is set only when the
     * merged list is empty; otherwise the status stays as prepareForTracksRequest set it.
     */
    fun searchTracks(query: String, loadFirstPage: Boolean = false) {
        lastSearchQuery = query

        if (query.isNotEmpty()) {
            loadTracksJob?.cancel()
            val currentPage = audioBrowserManager.getPageNumber(loadFirstPage)
            prepareForTracksRequest(currentPage)

            loadTracksJob = viewModelScope.launch {
                searchTracksInternal(query, currentPage).apply {
                    if (this is AudioContentResult.Success) {
                        val list = ArrayList<AudioContent.TrackState>().apply {
                            tracksDataInternal.value?.let { addAll(it) }
                            addAll(items.asTracks())
                        }
                        if (list.isEmpty()) {
                            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
                        }
                        tracksDataInternal.value = mapFavoriteTracks(list, _favoriteTracksData.value)
                    } else {
                        SdkLogger.warning(TAG, "Cannot search tracks with query = $query")
                        audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.Idle
                        proceedLoadingError(this@apply, !loadFirstPage)
                    }
                }
            }
        } else {
            clearSearchList()
        }
    }

    /**
     * Unlike the other loaders, an empty search page is returned as Success rather than
     * TracksNotFound.
     */
    private suspend fun searchTracksInternal(query: String, currentPage: Int): AudioContentResult =
        withContext(Dispatchers.IO) {
            when (val result = audioBrowserManager.sourceRepository.searchTracks(query, currentPage)) {
                is Result.Data -> {
                    val listOfTracks = result.data.trendingTracks.map { audioSource ->
                        AudioContent.TrackState(
                            source = audioSource,
                            isPlaying = audioSource.id == audioBrowserManager.selectedTrack?.source?.id,
                            isDownloading = false
                        )
                    }
                    audioBrowserManager.setNextParams(result.data.nextPage)
                    AudioContentResult.Success(listOfTracks)
                }
                is Result.Failure -> AudioContentResult.Error(result.exception)
            }
        }

    fun clearSearchList() {
        tracksDataInternal.value = emptyList()
    }

    fun onCancelSearch() {
        // A new Event each time, so observers handle every cancel once.
        searchCancelEventInternal.value = Event(true)
    }

    /**
     * Shows the More button only when another page exists, after a 300 ms delay. The launch is not
     * stored in loadTracksJob, so a new load does not cancel it.
     */
    fun setupLoadMoreButton() {
        if (existsNextPage()) {
            viewModelScope.launch {
                delay(300)
                audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.More
            }
        }
    }

    /**
     * Page 1 gives the full-screen loader and an empty track list, so the first page replaces the
     * old list. Later pages keep the list and show the InProgress loader.
     */
    private fun prepareForTracksRequest(currentPage: Int) {
        if (currentPage == 1) {
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.First
            tracksDataInternal.value = emptyList()
        } else {
            audioContentLoadingStatusInternal.value = AudioContentLoadingStatus.InProgress
        }
    }

    /**
     * When the tapped track is already playing, every flag is cleared. Otherwise only matching ids
     * are set. For example, in [A playing, B], tapping B gives [A false, B true].
     */
    private fun updateTrackListPlayback(data: AudioContent.TrackState) {
        tracksDataInternal.value = if (data.isPlaying) {
            tracksDataInternal.value?.map { it.copy(isPlaying = false) }
        } else {
            tracksDataInternal.value?.map {
                it.copy(isPlaying = it.source.id == data.source.id)
            }
        }
    }

    /**
     * Same toggle rule as the track list, applied to favorites.
     */
    private fun updateFavoritePlayback(data: AudioContent.TrackState) {
        _favoriteTracksData.value = if (data.isPlaying) {
            _favoriteTracksData.value?.map { it.copy(isPlaying = false) }
        } else {
            _favoriteTracksData.value?.map { it.copy(isPlaying = it.source.id == data.source.id) }
        }
    }

    /**
     * Same toggle rule as the track list, applied to recent tracks.
     */
    private fun updateRecentPlayback(data: AudioContent.TrackState) {
        _recentTracksData.value = if (data.isPlaying) {
            _recentTracksData.value?.map { it.copy(isPlaying = false) }
        } else {
            _recentTracksData.value?.map { it.copy(isPlaying = it.source.id == data.source.id) }
        }
    }

    /**
     * Used for HOME playback, and applies the same toggle rule to the shared track list.
     */
    private fun updateSearchListPlayback(data: AudioContent.TrackState) {
        tracksDataInternal.value = if (data.isPlaying) {
            tracksDataInternal.value?.map { it.copy(isPlaying = false) }
        } else {
            tracksDataInternal.value?.map {
                it.copy(isPlaying = it.source.id == data.source.id)
            }
        }
    }

    /**
     * Same toggle rule for home trending tracks. Nothing happens while home data is null.
     */
    private fun updateHomeDataPlayback(data: AudioContent.TrackState) {
        if (data.isPlaying) {
            _homeData.value?.let { homeData ->
                _homeData.value = homeData.copy(
                    trendingTracks = homeData.trendingTracks.map {
                        it.copy(isPlaying = false)
                    }
                )
            }
        } else {
            _homeData.value?.let { homeData ->
                _homeData.value = homeData.copy(
                    trendingTracks = homeData.trendingTracks.map {
                        it.copy(isPlaying = it.source.id == data.source.id)
                    }
                )
            }
        }
    }

    /**
     * Marks the tapped track as downloading in every list and hands it to processTrack. This
     * happens only when connected, when no track is being processed, and when the data is flagged
     * as playing. Offline, it pauses and records DownloadTrack for retry.
     */
    fun onTrackSelected(data: AudioContent.TrackState) {
        if (isConnected) {
            if (!isProcessingTrack && data.isPlaying) {
                tracksDataInternal.value = tracksDataInternal.value?.map {
                    it.copy(isDownloading = it.source.id == data.source.id)
                }
                _favoriteTracksData.value =
                    _favoriteTracksData.value?.map { it.copy(isDownloading = it.source.id == data.source.id) }
                _recentTracksData.value =
                    _recentTracksData.value?.map { it.copy(isDownloading = it.source.id == data.source.id) }
                _homeData.value?.let {
                    _homeData.value = it.copy(
                        trendingTracks = it.trendingTracks.map { item ->
                            item.copy(isDownloading = item.source.id == data.source.id)
                        }
                    )
                }
                processTrack(data)
            }
        } else {
            audioPlayer.pause()
            actionsHistory.add(AudioContentAction.DownloadTrack)
            notifyInternetConnectionState(true)
        }
    }

    /**
     * Clears the downloading flags in every list, then cancels the track being applied.
     */
    fun cancelTrackDownloading() {
        tracksDataInternal.value = tracksDataInternal.value?.resetDownloading()
        _recentTracksData.value = _recentTracksData.value?.resetDownloading()
        _favoriteTracksData.value = _favoriteTracksData.value?.resetDownloading()
        _homeData.value?.let {
            _homeData.value = it.copy(
                trendingTracks = it.trendingTracks.resetDownloading()
            )
        }

        cancelApplyingTrack()
    }

    fun isFavoritesEnabled(): Boolean = musicLibraryConfig.isFavoritesEnabled

    /**
     * Runs handleBookmarkTap on viewModelScope. This launch is not stored in loadTracksJob, so
     * list loads do not cancel it.
     */
    fun onBookmarkTap(track: AudioContent.TrackState, handleFavoriteData: Boolean = false) {
        viewModelScope.launch {
            handleBookmarkTap(this@MusicLibraryViewModel, track, handleFavoriteData)
        }
    }

    /**
     * Re-applies the current favorites to the track, recent and home lists. Lists that were never
     * loaded stay null.
     */
    internal fun updateTrackLists() {
        tracksDataInternal.value =
            tracksDataInternal.value?.let { mapFavoriteTracks(it, _favoriteTracksData.value) }

        _recentTracksData.value =
            _recentTracksData.value?.let { mapFavoriteTracks(it, _favoriteTracksData.value) }

        _homeData.value?.let {
            _homeData.value = _homeData.value?.copy(
                trendingTracks = mapFavoriteTracks(it.trendingTracks, _favoriteTracksData.value)
            )
        }
    }

    /**
     * Only Error results act; any other result is ignored. A lost connection clears the loader,
     * stops playback and shows the no-connection state. With existing data, the snackbar is shown
     * and the More button is offered again. Otherwise, playback stops and the error action is
     * sent.
     */
    internal fun proceedLoadingError(result: AudioContentResult, existsPreviousData: Boolean) {
        if (result is AudioContentResult.Error) {
            if (result.error is TrackLoadingException.ConnectionError) {
                audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.Idle)
                stopPlayback()
                notifyInternetConnectionState(true)
            } else if (existsPreviousData) {
                _errorSnackbarData.postValue(Event(true))
                setupLoadMoreButton()
            } else {
                stopPlayback()
                actionDataInternal.value = Event(AudioContentAction.Error())
            }
        }
    }

    /**
     * Acts only when connected. It hides the no-connection state, then repeats the last recorded
     * action.
     */
    fun proceedTryAgain() {
        if (isConnected) {
            notifyInternetConnectionState(false)

            when (val action = lastAction) {
                is AudioContentAction.OpenMain -> getFeaturedData()
                is AudioContentAction.OpenAllCategories -> getAllCollections()
                is AudioContentAction.OpenAllGenres -> getAllGenres()
                is AudioContentAction.OpenTracks -> getTracks(action.category)
                is AudioContentAction.OpenAllPopular -> getAllTracks(false)
                is AudioContentAction.OpenSearch -> searchTracks(lastSearchQuery, false)
                is AudioContentAction.PlayTrack -> {
                    // The entry is removed before repeating, because an offline togglePlayback
                    // records PlayTrack again, so the history keeps a single entry.
                    removeActionFromHistory()
                    audioBrowserManager.selectedTrack?.let {
                        togglePlayback(it, playbackSourceData)
                    }
                }
                is AudioContentAction.DownloadTrack -> {
                    removeActionFromHistory()
                    audioBrowserManager.selectedTrack?.let {
                        // `it` holds the selected track as read before togglePlayback, which may
                        // replace the manager's selection with the list instance.
                        togglePlayback(it, playbackSourceData)
                        onTrackSelected(it)
                    }
                }
                is AudioContentAction.LoadMoreTracks -> {
                    // getMoreTracks records LoadMoreTracks again, so the old entry is removed
                    // first.
                    removeActionFromHistory()
                    getMoreTracks()
                }
                else -> SdkLogger.warning(TAG, "No action to repeat")
            }
        }
    }

    /**
     * Also drops the recorded track actions, so a later retry does not replay them.
     */
    override fun hideNoConnection() {
        super.hideNoConnection()
        deleteTrackActionsFromHistory()
    }

    /**
     * Cancels the list load, clears downloading flags and the processing flag, and posts Idle.
     * Posting is used, so this can be called from any thread.
     */
    fun cancelMusicLibraryJobs() {
        loadTracksJob?.cancel()
        cancelTrackDownloading()

        isProcessingTrack = false

        audioContentLoadingStatusInternal.postValue(AudioContentLoadingStatus.Idle)
    }

    fun setTabsScroll(isEnabled: Boolean) {
        _musicLibraryTabsScrollState.value = isEnabled
    }

    /**
     * True for null, and for content whose trending tracks, categories and genres are all empty.
     */
    fun MainContent?.isNullOrEmpty(): Boolean {
        return !(this?.isNotEmpty() ?: false)
    }

    fun MainContent.isNotEmpty(): Boolean {
        return trendingTracks.isNotEmpty()
                || trendingCategories.isNotEmpty()
                || trendingGenres.isNotEmpty()
    }

    /**
     * Chooses which LiveData list a playback toggle reads and updates. TRACKS is the shared list
     * used by popular, category and search results.
     */
    enum class PlaybackDataSource {
        TRACKS, HOME, FAVORITE, RECENT
    }
}
