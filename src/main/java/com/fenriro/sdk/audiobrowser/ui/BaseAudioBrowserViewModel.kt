/*
 * Base view model for an audio browser screen. It exposes LiveData for the loading status, the
 * track list, playback progress, the no-connection state, search cancelling and one-shot actions,
 * and it turns a chosen track into raw sound data. processTrack cancels earlier work and downloads
 * the track through the manager's download manager. extractRawData then decodes the track on the
 * IO dispatcher and posts an ApplyTrack action; a connection error sets the no-connection state
 * instead, and any other error posts an Error action. Each action passed to handleAction is also
 * stored in actionsHistory, and lastAction reads its last entry.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.content.res.Resources
import android.os.SystemClock
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.downloadTrackInternal
import com.fenriro.sdk.core.data.AudioPlayer
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.isConnected
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import kotlinx.coroutines.Job
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

abstract class BaseAudioBrowserViewModel(
    internal val audioBrowserManager: AudioBrowserManager,
    private val connectionManager: ConnectionManager,
    internal val audioPlayer: AudioPlayer,
    private val musicDataExtractor: MusicDataExtractor,
) : ViewModel() {
    private companion object {
        private const val TAG = "ABV2Base"
    }

    /**
     * Set to true when extraction starts and set back to false only by setTrackProceeded.
     * cancelApplyingTrack does not clear it.
     */
    internal var isProcessingTrack = false

    private var prepareAudioFileJob: Job? = null
    private var processAudioJob: Job? = null
    /**
     * Written only by the connection collector started in init, so it stays true when the manager
     * does not depend on remote content.
     */
    internal var isConnected = true

    private val noConnectionStateInternal = MutableLiveData(false)
    val noConnectionState: LiveData<Boolean>
        get() = noConnectionStateInternal

    internal val audioContentLoadingStatusInternal = MutableLiveData<AudioContentLoadingStatus>()
    /**
     * Observers get a status only when it differs from the previous one, so posting Idle twice in
     * a row notifies them once.
     */
    val audioContentLoadingStatusData: LiveData<AudioContentLoadingStatus> =
        Transformations.distinctUntilChanged(audioContentLoadingStatusInternal)

    private val _trackPlaybackProgressData = MutableLiveData(0)
    /**
     * Each read of this getter builds a new distinctUntilChanged LiveData, so an observer should
     * keep and reuse the instance it received.
     */
    val trackPlaybackProgressData: LiveData<Int>
        get() = Transformations.distinctUntilChanged(_trackPlaybackProgressData)

    /**
     * Current progress as a percent, or 0 before any value has been set.
     */
    protected val trackPlaybackProgress: Int
        get() = _trackPlaybackProgressData.value ?: 0

    internal val tracksDataInternal = MutableLiveData<List<AudioContent.TrackState>>(emptyList())
    val tracksData: LiveData<List<AudioContent.TrackState>>
        get() = tracksDataInternal

    internal val actionDataInternal = MutableLiveData<Event<AudioContentAction>>()
    val audioContentActionData: LiveData<Event<AudioContentAction>>
        get() = actionDataInternal

    internal val searchCancelEventInternal = MutableLiveData(Event(false))
    val searchCancelEvent: LiveData<Event<Boolean>>
        get() = searchCancelEventInternal

    internal val actionsHistory: MutableList<AudioContentAction> = mutableListOf()
    internal val lastAction: AudioContentAction?
        get() = actionsHistory.lastOrNull()

    private var connectionStateUpdateJob: Job? = null

    /**
     * Listening starts only for remote-backed managers. The flow is collected in viewModelScope,
     * so the collection ends when the view model is cleared.
     */
    init {
        if (audioBrowserManager.dependsOnRemoteContent) {
            connectionManager.startListenConnectionChanges()
            connectionStateUpdateJob = connectionManager.hasConnection
                .onEach { isConnected = it.isConnected() }
                .launchIn(viewModelScope)
        }
    }

    override fun onCleared() {
        super.onCleared()
        // Called whether or not listening was started in init.
        connectionManager.stopListenConnectionChanges()
    }

    fun observePlaybackProgress() {
        audioPlayer.setPositionUpdateListener {
            // The player reports a position, which is turned into a percent of the selected
            // track's duration.
            notifyPlaybackProgress(calculatePlaybackProgress(it))
        }
    }

    fun existsNextPage(): Boolean {
        return audioBrowserManager.existsNextPage()
    }

    private fun notifyPlaybackProgress(value: Int) {
        _trackPlaybackProgressData.postValue(value)
    }

    fun releasePlayer() {
        SdkLogger.debugInternal(TAG, "releasePlayer")
        audioPlayer.release()
    }

    private fun calculatePlaybackProgress(position: Long): Int {
        val selectedTrack = audioBrowserManager.selectedTrack ?: return 0
        // Float division comes before scaling, so 30000 ms of a 120000 ms track gives 0.25 * 100 =
        // 25. With integer division the result would be 0. With no selected track the progress is
        // 0.
        return ((position.toFloat() / selectedTrack.source.durationMs) * 100).toInt()
    }

    fun setTrackProceeded() {
        isProcessingTrack = false
    }

    fun isProcessingTrack(): Boolean = isProcessingTrack

    fun isAudioContentLoadingIdle() = audioContentLoadingStatusData.value == AudioContentLoadingStatus.Idle

    fun cancelApplyingTrack() {
        SdkLogger.debugInternal(TAG, "Cancel preparing/processing audio track")
        // Both jobs are set to null afterwards, so the next processTrack starts from a clean
        // state.
        if (prepareAudioFileJob?.isActive == true) {
            prepareAudioFileJob?.cancel()
        }
        prepareAudioFileJob = null
        processAudioJob?.cancel()
        processAudioJob = null
    }

    internal fun providePredefinedCategories(resources: Resources): List<AudioContentCategory> {
        return audioBrowserManager.providePredefinedCategories(resources) ?: emptyList()
    }

    internal open fun hideNoConnection() {
        // Writes only when the value is null or true, which avoids emitting a redundant false.
        if (noConnectionStateInternal.value != false) {
            notifyInternetConnectionState(false)
        }
    }

    protected fun notifyInternetConnectionState(value: Boolean) {
        // Ignored for managers that do not depend on remote content, so a local-only browser never
        // shows the no-connection state.
        if (audioBrowserManager.dependsOnRemoteContent) {
            noConnectionStateInternal.value = value
        }
    }

    internal fun handleAction(action: AudioContentAction) {
        // The action is added to the history before it is emitted, so an observer that reads
        // lastAction sees this same action.
        actionsHistory.add(action)
        actionDataInternal.value = Event(action)
    }

    protected fun notifyContentLoadingStatus(
        status: AudioContentLoadingStatus,
        immediately: Boolean = false
    ) {
        // Setting the value directly must happen on the main thread and reaches observers at once.
        // postValue works from any thread, but several quick posts can collapse into the last one.
        if (immediately) {
            audioContentLoadingStatusInternal.value = status
        } else {
            audioContentLoadingStatusInternal.postValue(status)
        }
    }

    /**
     * Extracts raw sound data of the track off the main thread and posts it as an ApplyTrack action
     */
    private fun extractRawData(trackData: AudioSource) {
        // The job is stored so that cancelApplyingTrack can stop a pending extraction.
        processAudioJob = viewModelScope.launch {
            isProcessingTrack = true
            val startTime = SystemClock.elapsedRealtime()
            // The decoding runs on the IO dispatcher, and the coroutine suspends until it
            // finishes, so the main thread is not blocked.
            val raw = async(Dispatchers.IO) {
                musicDataExtractor.extractRawData(trackData.uri, true)
            }.await()

            val extractionTime = SystemClock.elapsedRealtime() - startTime
            SdkLogger.debugInternal(TAG, "Sound raw data [${trackData.id}] extraction time = $extractionTime ms")

            actionDataInternal.postValue(Event(AudioContentAction.ApplyTrack(trackData, raw)))
        }
    }

    internal fun processTrack(trackState: AudioContent.TrackState) {
        val audioSource = trackState.source
        val uri = audioSource.uri
        val isRemoteTrack = audioSource.trackSource == TrackSource.REMOTE

        SdkLogger.debug(TAG, "Prepare audio track = $uri, download = $isRemoteTrack")

        // Stops any earlier download and extraction, so only the most recently chosen track can
        // produce an ApplyTrack action.
        cancelApplyingTrack()

        prepareAudioFileJob = viewModelScope.launch {
            audioBrowserManager.sourceRepository.sdkDownloadManager.downloadTrackInternal(
                audioSource,
                { trackData ->
                    SdkLogger.debug(TAG, "Audio file is prepared successfully = $uri")
                    // Extraction runs as its own job under processAudioJob, separate from
                    // prepareAudioFileJob.
                    extractRawData(trackData)
                },
                { ex ->
                    SdkLogger.warning(TAG, "Error while preparing audio track = $uri")
                    // A connection failure shows the no-connection state instead of a generic
                    // error action.
                    if (ex is TrackLoadingException.ConnectionError) {
                        notifyInternetConnectionState(true)
                    } else {
                        actionDataInternal.postValue(Event(AudioContentAction.Error()))
                    }
                }
            )
        }
    }

    internal fun removeActionFromHistory() {
        // Removes only the newest entry and does nothing when the history is empty.
        actionsHistory.removeLastOrNull()
    }

    internal fun deleteTrackActionsFromHistory() {
        // Drops every entry whose isTrackAction returns true and keeps the rest in order.
        actionsHistory.removeIf { it.isTrackAction() }
    }

    protected fun resetPlayback() {
        SdkLogger.debugInternal(TAG, "resetPlayback")
        // The player is paused, then reset, and the progress is posted as 0 so the progress
        // display returns to the start.
        audioPlayer.pause()
        audioPlayer.reset()
        notifyPlaybackProgress(0)
    }
}
