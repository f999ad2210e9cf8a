/*
 * Drives the V1 browser sheet. It runs a stack of screens (categories, tracks of a category, the
 * device library), loads each screen's items, and publishes them as AudioBrowserState through
 * currentStateData. show is the single entry for changing screens: it pushes the previous screen
 * onto history, records a retry, cancels the running load and publishes InProgress before loading.
 * allItems holds the loaded items. Every later change, whether search, more tracks or playing and
 * downloading marks, is derived from it and republished through update. Playback and downloads are
 * tracked by playing, downloadingTrackId and markTracks, which rewrites the flags of every track.
 */
package com.fenriro.sdk.audiobrowser.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.AudioBrowserState
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.TrackCategory
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.core.collection.GenericTree
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.AudioTrackHolder
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.isConnected
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

/**
 * The V1 browser: remote (Mubert) categories and their generated tracks, and the device library.
 * Screens form a stack; back returns to the previous one and closes the sheet (state null) at the
 * first.
 */
internal class AudioBrowserV1ViewModel(
    private val remoteTracksLoader: TrackLoader,
    private val localTrackLoader: TrackLoader,
    private val audioPlayer: AudioPlayer,
    private val sdkDownloadManager: SdkDownloadManager,
    private val audioTrackHolder: AudioTrackHolder,
    private val connectionManager: ConnectionManager,
    private val audioTrackDataValidator: TrackDataValidator,
    private val audioDurationFormatter: DurationFormatter,
    private val config: AudioBrowserConfig,
) : ViewModel() {

    /**
     * A null value means the sheet is closed. This is set when back is pressed on the first
     * screen, and update then ignores any late result.
     */
    private val _currentStateData = MutableLiveData<AudioBrowserState?>()
    val currentStateData: LiveData<AudioBrowserState?> get() = _currentStateData

    /**
     * Always 0 to 100, computed from the player position and the playing track's duration.
     */
    private val _selectedTrackCurrentPosition = MutableLiveData(0)
    /** Progress of the playing track, in percent. */
    val selectedTrackCurrentPosition: LiveData<Int> get() = _selectedTrackCurrentPosition

    private val _askLibraryPermissions = MutableLiveData<Event<Boolean>>()
    val askLibraryPermissions: LiveData<Event<Boolean>> get() = _askLibraryPermissions

    private val _connectionToastEvent = MutableLiveData<Event<Boolean>>()
    val connectionToastEvent: LiveData<Event<Boolean>> get() = _connectionToastEvent

    private val _connectionLiveData = MutableLiveData(true)
    val connectionLiveData: LiveData<Boolean> get() = _connectionLiveData

    /**
     * Starts with the holder's track at creation time. Only resetActiveAudioTrack changes it here.
     */
    val activeAudioTrack: LiveData<TrackData?> = MutableLiveData(audioTrackHolder.audioTrack)

    /** Screens below the current one; back returns to the last. */
    private val history = ArrayDeque<ContentData>()
    /**
     * The screen currently shown, or null before the first show.
     */
    private var content: ContentData? = null
    /**
     * The category tree, cached after its first successful load, so deeper category screens and
     * back navigation don't reload it.
     */
    private var categories: GenericTree<TrackCategory>? = null
    /**
     * Every item loaded for the current screen, unfiltered. The published Success list is this
     * filtered by the search query.
     */
    private var allItems: List<BrowserTrackData> = emptyList()
    /**
     * The track being previewed, with isPlaying true and the position remembered by
     * setSelectedTrackPosition.
     */
    private var playing: BrowserTrackData.Track? = null
    /**
     * A single job shared by show and loadMoreTracks, so starting either cancels the other's
     * pending result.
     */
    private var loadJob: Job? = null
    private var downloadJob: Job? = null
    /**
     * Kept so markTracks calls made by playback changes don't clear the downloading mark.
     */
    private var downloadingTrackId: String? = null
    /**
     * Set only by show, so retryLastOperation reloads the last screen and never repeats a
     * load-more.
     */
    private var lastOperation: (() -> Unit)? = null

    /**
     * Connection changes only update connectionLiveData here. The toast comes from
     * handleInternetConnection.
     */
    init {
        connectionManager.startListenConnectionChanges()
        connectionManager.hasConnection.onEach { _connectionLiveData.value = it.isConnected() }.launchIn(viewModelScope)
        // Converts the player position to percent of the playing track. For example, 30000 of
        // 120000 ms gives 25. A missing or zero duration gives 0 instead of dividing by zero.
        // postValue lets this run off the main thread.
        audioPlayer.setPositionUpdateListener { position ->
            val duration = playing?.durationTrackData?.durationMs ?: 0L
            _selectedTrackCurrentPosition.postValue(if (duration > 0) (position * 100 / duration).toInt() else 0)
        }
        // The first screen is never added to history, so back from it closes the sheet.
        if (config == AudioBrowserConfig.LOCAL) openLibrary() else show(ContentData.Categories(null), addToHistory = false)
    }

    override fun onCleared() {
        connectionManager.stopListenConnectionChanges()
        super.onCleared()
    }

    fun getAudioBrowserConfig() = config

    fun getDurationFormatter() = audioDurationFormatter

    fun getTrackDataValidator() = audioTrackDataValidator

    fun openCategory(data: BrowserTrackData.Category) {
        show(if (data.trackCategory.hasSubCategories) ContentData.Categories(data) else ContentData.Tracks(data))
    }

    fun askLibraryPermissions() {
        _askLibraryPermissions.value = Event(true)
    }

    /**
     * Pushes the current screen only when one exists. When opened from init, the library is the
     * first screen.
     */
    fun openLibrary() = show(ContentData.Library, addToHistory = content != null)

    /** Back: the previous screen, or no screen (the sheet closes) at the first. */
    fun handleBackPressed() {
        // Playback stops before leaving, so no preview keeps playing for a screen that is no
        // longer shown.
        stopPlayback()
        val previous = history.removeLastOrNull()
        if (previous == null) {
            _currentStateData.value = null
        } else {
            show(previous, addToHistory = false)
        }
    }

    fun onClose() {
        stopPlayback()
        // After release, the player is not prepared again by this class.
        audioPlayer.release()
    }

    /** Shows the items of the current screen whose name contains [query], once they are loaded. */
    fun performSearch(query: String) {
        // Nothing happens while loading or after an error. The query is not stored then either.
        val state = _currentStateData.value?.takeIf { it.loadingStatus is LoadingStatus.Success } ?: return
        val filtered = itemsMatching(query)
        // The query stays in the state, so loadMoreTracks and markTracks apply the same filter to
        // the lists they republish.
        _currentStateData.value = state.copy(loadingStatus = LoadingStatus.Success(filtered), searchQuery = query)
    }

    /** A further set of generated tracks of the open category. */
    fun loadMoreTracks() {
        // Only the tracks screen pages. Its loader call returns a further set for the same
        // category.
        val tracks = content as? ContentData.Tracks ?: return
        // This also cancels a screen load still running on the shared job.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            when (val result = remoteTracksLoader.loadTracks(tracks.category?.trackCategory, null)) {
                is Result.Data -> {
                    // New tracks are appended unmarked. The playing track in them shows as not
                    // playing until the next markTracks call.
                    allItems = allItems + result.data.map { BrowserTrackData.Track(it) }
                    val shown = itemsMatching(_currentStateData.value?.searchQuery)
                    // Both statuses are set in turn. Observers see SuccessLoadMore first, then the
                    // state settles on Success, which performSearch and markTracks require before
                    // they act.
                    update(LoadingStatus.SuccessLoadMore(shown))
                    update(LoadingStatus.Success(shown))
                }
                is Result.Failure -> _connectionToastEvent.value = Event(true)
            }
        }
    }

    /**
     * Before the first show this does nothing.
     */
    fun retryLastOperation() {
        lastOperation?.invoke()
    }

    fun handleInternetConnection(connected: Boolean) {
        // A toast appears only when the connection drops while a REMOTE track is previewed.
        if (!connected && playing?.durationTrackData?.source == TrackSource.REMOTE) {
            _connectionToastEvent.value = Event(true)
        }
    }

    fun togglePlayback(data: BrowserTrackData.Track) {
        if (data.isPlaying) {
            stopPlayback()
            return
        }
        // The stored copy carries isPlaying true, so a second tap on its row reaches the stop
        // branch.
        playing = data.copy(isPlaying = true)
        audioPlayer.prepareTrack(data.durationTrackData.uri)
        // The second argument is the start position, the same one resumeSelectedTrack fills from
        // positionMs.
        audioPlayer.play(false, 0)
        // The current downloading id is passed on, because markTracks clears it when none is
        // given.
        markTracks(downloadingId = downloadingTrackId)
    }

    fun pauseSelectedTrack() = audioPlayer.pause()

    fun setSelectedTrackPosition(positionMs: Long) {
        // Only remembered here. It takes effect when resumeSelectedTrack plays from it.
        playing = playing?.copy(positionMs = positionMs)
    }

    fun resumeSelectedTrack() {
        // Nothing happens when no track is selected.
        playing?.let { audioPlayer.play(false, it.positionMs) }
    }

    fun stopPlayback() {
        // Returns early with nothing playing, so back and close don't touch an idle player.
        if (playing == null) return
        playing = null
        audioPlayer.pause()
        audioPlayer.reset()
        _selectedTrackCurrentPosition.value = 0
        markTracks(downloadingId = downloadingTrackId)
    }

    /** Downloads a remote track, then hands it on through the state's downloadedTrack. */
    fun downloadTrack(data: BrowserTrackData.Track) {
        // Only one download runs at a time. A new one cancels the job of the previous.
        downloadJob?.cancel()
        val track = data.durationTrackData
        // A LOCAL track needs no download and is handed on at once.
        if (track.source == TrackSource.LOCAL) {
            update(downloaded = track)
            return
        }
        // The track is marked before the job starts, so the row shows the downloading view
        // immediately.
        markTracks(downloadingId = track.id)
        downloadJob = viewModelScope.launch {
            when (val result = sdkDownloadManager.download(track.uri, track.id)) {
                is Result.Data -> {
                    markTracks()
                    // The handed-on track points at the downloaded file and counts as LOCAL.
                    update(downloaded = track.copy(uri = result.data, source = TrackSource.LOCAL))
                }
                is Result.Failure -> {
                    markTracks()
                    // The event's value tells a connection error (true) from any other failure
                    // (false). Either way the downloading mark is already cleared.
                    _connectionToastEvent.value = Event(result.exception is TrackLoadingException.ConnectionError)
                }
            }
        }
    }

    /**
     * Stops both the job and the manager's transfer, then clears the downloading mark of every
     * row.
     */
    fun cancelDownloadingTrack(data: BrowserTrackData.Track) {
        downloadJob?.cancel()
        sdkDownloadManager.cancel()
        markTracks()
    }

    /**
     * The holder and the published value are both cleared, so a later read of either sees no
     * active track.
     */
    fun resetActiveAudioTrack() {
        audioTrackHolder.audioTrack = null
        (activeAudioTrack as MutableLiveData).value = null
    }

    /**
     * Changes the screen. It pushes the current one unless addToHistory is false, as it is for
     * back and retries. It records a retry, publishes InProgress for the new content and loads its
     * items on loadJob.
     */
    private fun show(data: ContentData, addToHistory: Boolean = true) {
        // For back, the previous screen is re-shown without pushing, so the stack shrinks by one.
        content?.takeIf { addToHistory }?.let { history.addLast(it) }
        content = data
        // InProgress is flagged as a retry only when an earlier load exists and the current state
        // is an Error, that is, when a failed screen is reloaded.
        val retry = lastOperation != null
        lastOperation = { show(data, addToHistory = false) }
        // lastChosenItem is the category of a Categories or Tracks screen and null for the
        // library. The new state has no search query, which clears any filter.
        _currentStateData.value = AudioBrowserState(LoadingStatus.InProgress(retry && _currentStateData.value?.loadingStatus is LoadingStatus.Error), data,
            lastChosenItem = (data as? ContentData.Categories)?.category ?: (data as? ContentData.Tracks)?.category)
        // Cancelling first keeps a slower earlier load from overwriting the new screen.
        loadJob?.cancel()
        loadJob = viewModelScope.launch {
            val items: Result<List<BrowserTrackData>> = when (data) {
                is ContentData.Categories -> categoryItems(data.category)
                is ContentData.Tracks -> tracks(remoteTracksLoader, data.category?.trackCategory)
                is ContentData.Library -> tracks(localTrackLoader, null)
            }
            when (items) {
                is Result.Data -> {
                    allItems = items.data
                    // An empty result is shown as an error, CategoriesNotFound or TracksNotFound
                    // by screen type, rather than as an empty list.
                    update(if (items.data.isEmpty()) LoadingStatus.Error(emptyError(data)) else LoadingStatus.Success(items.data))
                }
                is Result.Failure -> update(LoadingStatus.Error(items.exception as? TrackLoadingException ?: TrackLoadingException.Unknown()))
            }
        }
    }

    /**
     * Returns the children of parent in the category tree, or of the root when parent is null.
     */
    private suspend fun categoryItems(parent: BrowserTrackData.Category?): Result<List<BrowserTrackData>> {
        // A failed tree load is returned as is and not cached, so the next categories screen tries
        // again.
        val tree = categories ?: when (val result = remoteTracksLoader.loadCategories()) {
            is Result.Data -> result.data.also { categories = it }
            is Result.Failure -> return result
        }
        // A parent missing from the tree also falls back to the root.
        val node = parent?.let { tree.find(it.trackCategory) } ?: tree.root
        return Result.Data(node.children.map { BrowserTrackData.Category(it.data, hasParent = parent != null) })
    }

    private suspend fun tracks(loader: TrackLoader, category: TrackCategory?): Result<List<BrowserTrackData>> =
        when (val result = loader.loadTracks(category, null)) {
            is Result.Data -> Result.Data(result.data.map { BrowserTrackData.Track(it) })
            is Result.Failure -> result
        }

    /**
     * Chosen by screen type. Tracks and Library share TracksNotFound.
     */
    private fun emptyError(data: ContentData) =
        if (data is ContentData.Categories) TrackLoadingException.CategoriesNotFound() else TrackLoadingException.TracksNotFound()

    /** Marks the playing track, and the one being downloaded, in the shown list. */
    private fun markTracks(downloadingId: String? = null) {
        // The id is stored first, and every track's flags are recomputed from it and from playing.
        // Calling with no argument therefore clears the downloading mark everywhere.
        downloadingTrackId = downloadingId
        allItems = allItems.map {
            if (it !is BrowserTrackData.Track) it
            else it.copy(
                isPlaying = it.durationTrackData.id == playing?.durationTrackData?.id,
                isDownloading = it.durationTrackData.id == downloadingId,
            )
        }
        // Only a Success list is republished, with the current query reapplied. During loading or
        // an error, the marks wait in allItems.
        val status = _currentStateData.value?.loadingStatus
        if (status is LoadingStatus.Success) update(LoadingStatus.Success(itemsMatching(_currentStateData.value?.searchQuery)))
    }

    /** The items whose name contains [query], all of them for no query. */
    private fun itemsMatching(query: String?) =
        allItems.filter { it.name().contains(query.orEmpty().trim(), ignoreCase = true) }

    /**
     * Applies the status, or keeps the old one for a null status, and always sets downloadedTrack
     * to the given value. So every update without a downloaded track clears the one handed on
     * before. Returns when the sheet is closed.
     */
    private fun update(status: LoadingStatus? = null, downloaded: com.fenriro.sdk.audiobrowser.domain.DurationTrackData? = null) {
        val state = _currentStateData.value ?: return
        _currentStateData.value = state.copy(
            loadingStatus = status ?: state.loadingStatus,
            downloadedTrack = downloaded,
        )
    }

    /**
     * The name search matches: a category's title or a track's title.
     */
    private fun BrowserTrackData.name() = when (this) {
        is BrowserTrackData.Category -> title
        is BrowserTrackData.Track -> durationTrackData.title
    }
}
