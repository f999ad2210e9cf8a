/*
 * Drives an automatic-cut screen. It takes a list of video ranges. It either restores saved themes
 * from the editor session or asks the themes repository to generate themes, while a timed counter
 * fills the progress bar. Applying a theme downloads its audio track. It then pushes the theme's
 * video ranges, one music effect and its visual effects into a video player from the provider.
 * Screen state moves through Loading, Restoring, Presenting and Error on a StateFlow, and one-shot
 * dialogs go out as LiveData Events. init must run first because it sets the lateinit
 * durationHelper. saveTheme writes the chosen theme back to the session and the effects
 * repository.
 */
package com.fenriro.sdk.veui.ui.autocut

import android.app.Application
import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceHolder

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.FileMetadataRetriever
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.toStack
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.autocut.AUTO_CUT_NUM_VISIBLE_THEMES
import com.fenriro.sdk.ve.data.autocut.AutoCutLoadingState
import com.fenriro.sdk.ve.data.autocut.AutoCutProcessDisposable
import com.fenriro.sdk.ve.data.autocut.AutoCutTheme
import com.fenriro.sdk.ve.data.autocut.AutoCutThemesRepository
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.SerializableAutoCutEffects
import com.fenriro.sdk.veui.data.session.SerializableAutoCutTheme
import com.fenriro.sdk.veui.data.session.SerializableAutoCutThemes
import com.fenriro.sdk.veui.data.session.SerializableColorV1Effect
import com.fenriro.sdk.veui.data.session.SerializableEditorEffects
import com.fenriro.sdk.veui.data.session.SerializableTimedEffect
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ext.asSerializableList
import com.fenriro.sdk.veui.ext.createVisualTimedEffect
import com.fenriro.sdk.veui.ui.PlayState

import java.io.File
import java.util.UUID

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Two EditorSessionHelper parameters are held: editorSessionHelper is used only to save the
 * trimmer session, and sessionHelper for every other session read and write.
 */
internal class AutoCutViewModel(
    application: Application,
    private val videoPlayerProvider: VideoPlayerProvider,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val effectsRepository: EffectsRepository,
    private val autoCutThemesRepository: AutoCutThemesRepository,
    private val sessionHelper: EditorSessionHelper,
    private val aspectRatioProvider: AspectRatioProvider,
    private val editorSessionHelper: EditorSessionHelper,
    private val editorEffects: EditorEffects,
    val confirmationDialogProvider: ConfirmationDialogProvider
) : AndroidViewModel(application) {

    /**
     * Recomputed on every read: the session's aspect settings win, then the first current video's
     * metadata, then the provider default. Because _videos changes when a theme is applied, the
     * fallback can differ before and after a theme is selected.
     */
    private val aspectRatio: AspectRatio
        get() {
            return sessionHelper.getAspectSettings()?.aspectRatio ?: prepareOriginalAspectRatio()
        }

    val progressState: StateFlow<Int> get() = _progressState
    /**
     * Holds 0..100 from startCountingProgress; it is not tied to how far theme loading has
     * actually got.
     */
    internal val _progressState = MutableStateFlow(0)

    val screenState: StateFlow<AutoCutState> get() = _screenState
    /**
     * Starts as Loading; applyThemeInternal is the only place that sets Presenting, which
     * restoreState and the download collector both check.
     */
    internal val _screenState = MutableStateFlow<AutoCutState>(AutoCutState.Loading)

    /**
     * Changed only for user-initiated play and pause, so onStop's pause leaves PLAYING here and
     * onStart can resume playback.
     */
    val playStateData: MutableLiveData<PlayState> get() = _playState
    private val _playState = MutableLiveData(PlayState.PLAYING)

    val downloadingDialogState: LiveData<DownloadingDialogState> get() = _downloadingDialogState
    /**
     * Written only by the applyTheme collector, and only while the screen is Presenting or
     * Restoring.
     */
    internal val _downloadingDialogState = MutableLiveData<DownloadingDialogState>(DownloadingDialogState.Started)

    val videos: StateFlow<List<VideoRecordRange>> get() = _videos
    /**
     * Holds the input ranges after init and is replaced by the selected theme's ranges in
     * applyThemeInternal; prepare, restart, firstVideoUri and the aspect-ratio fallback all read
     * the current value.
     */
    private var _videos = MutableStateFlow<List<VideoRecordRange>>(emptyList())

    /**
     * Only the visible themes; the full list lives in autoCutThemesRepository.savedAutoCutThemes.
     */
    private var autoCutThemes: List<AutoCutTheme> = emptyList()
    private var selectedMusicEffectsList: List<MusicEffect> = emptyList()

    private var processingJob: Job? = null
    private var videoPlayer: VideoPlayer? = null
    /**
     * Set in init and read by buildVisualTimedEffect while restoring effects, so restoring before
     * init would throw UninitializedPropertyAccessException.
     */
    private lateinit var durationHelper: DurationHelper
    private var progressJob: Job? = null
    private var downloadingJob: Job? = null
    private var autoCutProcessDisposable: AutoCutProcessDisposable? = null
    var selectedTheme: AutoCutTheme? = null
        private set
    /**
     * Records the theme most recently requested for download, set before the download finishes, so
     * retryTheme retries that request even if it failed.
     */
    private var previousTheme: AutoCutTheme? = null

    val showLoadingDialog: LiveData<Event<Unit>> get() = _showLoadingDialog
    private val _showLoadingDialog = MutableLiveData<Event<Unit>>()

    val showTryAgainDialog: LiveData<Event<Unit>> get() = _showTryAgainDialog
    private val _showTryAgainDialog = MutableLiveData<Event<Unit>>()

    /**
     * Carries the index of the restored theme so the theme list can scroll to it once.
     */
    private val _scrollAutoCutThemePosition = MutableLiveData<Event<Int>>()
    val scrollAutoCutThemePosition: LiveData<Event<Int>> get() = _scrollAutoCutThemePosition

    private fun getContext(): Context {
        return getApplication<Application>().applicationContext
    }

    /**
     * Must be called before prepare or any theme call, since it sets the ranges and durationHelper
     * they rely on.
     */
    fun init(video: List<VideoRecordRange>) {
        _videos.value = video
        durationHelper = DurationHelper().apply {
            setVideoRanges(video)
        }

        // A null result means no themes were saved in this session, so themes are generated from
        // scratch.
        val autoCutSerializableThemes: SerializableAutoCutThemes? = sessionHelper.getAutoCutThemes()
        SdkLogger.debug("AutoCut", "Initialize. Should restore last themes = ${autoCutSerializableThemes != null}")

        if (autoCutSerializableThemes == null) {
            startProcessing()
        } else {
            // Rebuilds themes from their serialized form with every segment reset to normal speed;
            // effects for which buildVisualTimedEffect returns null are dropped by mapNotNull.
            val loadedThemes = autoCutSerializableThemes.themes.map { theme: SerializableAutoCutTheme ->
                AutoCutTheme(
                    theme.trackId,
                    theme.trackStart,
                    theme.trackEnd,
                    theme.trackDuration,
                    theme.trackName,
                    theme.trackArtist,
                    theme.trackUrl,
                    theme.trackCoverUrl,
                    theme.videos.map { source ->
                        VideoRecordRange(
                            sourceUri = source.sourceUri,
                            playFromMs = source.fromPositionMs,
                            playToMs = source.toPositionMs,
                            rotation = source.rotation,
                            type = source.type,
                            durationMs = source.durationMs,
                            pipApplied = source.pipApplied,
                            additionalAudioSourceUri = source.additionalAudioSourceUri,
                            containsAudio = source.containsAudio,
                            speed = Speed.X1.value
                        )
                    },
                    theme.effects.mapNotNull { buildVisualTimedEffect(it) }
                )
            }
            // The whole restored list is kept in the repository so saveTheme serializes every
            // theme, not only the visible ones.
            autoCutThemesRepository.savedAutoCutThemes = loadedThemes
            // Only the first five themes are presented
            autoCutThemes = loadedThemes.take(AUTO_CUT_NUM_VISIBLE_THEMES)

            if (autoCutThemes.isNotEmpty()) {
                // saveTheme stores indexOf, which is -1 when nothing was selected; getOrNull(-1)
                // gives null, so the first theme is used.
                val selectedTheme = autoCutThemes.getOrNull(autoCutSerializableThemes.selectedThemeIndex)
                    ?: autoCutThemes.first()
                val autoCutThemesState = autoCutThemes.map { CheckableData(it, it == selectedTheme) }
                _screenState.value = AutoCutState.Restoring(autoCutThemesState)
                // Reuses the session's music effects, each reset to start at 0 on its source with
                // full volume.
                selectedMusicEffectsList = effectsRepository.musicEffects
                    .filterIsInstance<EditorMusicEffect>()
                    .map { it.copy(startOnSourceMs = 0L, volume = 1f) }

                // Wrapped in an Event so the scroll happens once even if the observer
                // re-subscribes.
                _scrollAutoCutThemePosition.postValue(Event(autoCutThemes.indexOf(selectedTheme)))

                // The track is already applied when its id matches the restored music effect
                if (selectedTheme.trackId == selectedMusicEffectsList.firstOrNull()?.uuid?.toString()) {
                    // Applies ranges and effects directly with the existing music list, with no
                    // download, no loading dialog and no change to previousTheme.
                    applyThemeInternal(selectedTheme)
                } else {
                    // No matching music effect, or an empty list, takes the download path, which
                    // also rebuilds selectedMusicEffectsList.
                    applyTheme(selectedTheme)
                }
            } else {
                // A saved but empty theme list is handled like a missing one.
                startProcessing()
            }
        }
    }

    /**
     * Resumes playback only when a theme is presented and the user had not paused it.
     */
    fun onStart() {
        SdkLogger.debug("AutoCut", "onStart")
        restoreState()
    }

    fun onStop() {
        SdkLogger.debug("AutoCut", "onStop")
        // fromUser defaults to false, so _playState keeps its value for onStart to read.
        pause()
    }

    fun restart() {
        SdkLogger.debug("AutoCut", "Restart")
        // Generation reruns on whatever _videos holds now, which is the applied theme's ranges if
        // one was set.
        startProcessing()
    }

    fun prepare(surfaceHolder: SurfaceHolder) {
        // The render size follows aspectRatio, so a player obtained here matches the session or
        // first-video ratio at this moment.
        videoPlayer = videoPlayerProvider.getInstance(prepareRenderSize()).apply {
            // An unprepared player is still stored in videoPlayer but gets no surface, ranges or
            // effects; later theme changes still call it.
            if (isPrepared) {
                setSurfaceHolder(surfaceHolder)
                // Uses current state, so a theme applied before the surface existed is replayed
                // here from _videos, selectedMusicEffectsList and selectedTheme.
                val videos = _videos.value
                SdkLogger.debug("AutoCut", "Prepare video ranges = $videos")
                setVideoRanges(videos)
                setMusicEffects(selectedMusicEffectsList)
                setEffects(
                    Effects(
                        visualStack = (selectedTheme?.effects ?: emptyList()).toStack()
                    )
                )
                // Original video audio is silenced, matching originalVideoVolume = 0f written in
                // saveTheme; the theme's track supplies the sound.
                setVolume(0f)
                seekTo(0, false)
                // The callback only logs and defers to the default behaviour.
                setCallback(object : VideoPlayer.Callback {
                    override fun onPlayStateChanged(playerState: PlayerState) {
                        super.onPlayStateChanged(playerState)
                        SdkLogger.debug("AutoCut", "onPlayStateChanged = $playerState")
                    }

                    override fun onRangeDurationsMsUpdated(durationsMs: List<LongRange>) {
                        SdkLogger.debug("AutoCut", "onRangeDurationsMsUpdated = $durationsMs")
                        super.onRangeDurationsMsUpdated(durationsMs)
                    }
                })
            } else {
                SdkLogger.error("AutoCut", "videoPlayer is not prepared")
            }
        }
    }

    fun applyTheme(newTheme: AutoCutTheme) {
        SdkLogger.debug("AutoCut", "Apply theme = $newTheme")
        previousTheme = newTheme
        // Cancelling the earlier download means only the latest requested theme can reach
        // applyTheme(newTheme, file).
        downloadingJob?.cancel()
        downloadingJob = viewModelScope.launch {
            autoCutThemesRepository.downloadAudioTrack(
                newTheme.trackId,
                newTheme.trackUrl
            ).collect { downloadingState ->
                SdkLogger.debug("AutoCut", "Received downloading state = $downloadingState")

                // Dialogs appear only once the screen is showing themes; during the initial
                // Loading pass the first theme downloads silently and only Success or Error are
                // acted on.
                if (_screenState.value is AutoCutState.Presenting || _screenState.value is AutoCutState.Restoring) {
                    when (downloadingState) {
                        is DownloadState.Started -> {
                            // Set directly rather than posted so the dialog state is Started
                            // before the show event is delivered.
                            _downloadingDialogState.value = DownloadingDialogState.Started
                            _showLoadingDialog.postValue(Event(Unit))
                        }

                        is DownloadState.Progress -> _downloadingDialogState.postValue(
                            DownloadingDialogState.Progress(
                                downloadingState.progress
                            )
                        )

                        is DownloadState.Error -> {
                            SdkLogger.warning("AutoCut", "Error while presenting theme = ${downloadingState.message}")
                            _downloadingDialogState.postValue(DownloadingDialogState.Close)
                            _showTryAgainDialog.postValue(Event(Unit))
                        }

                        is DownloadState.Success -> {
                            _downloadingDialogState.postValue(DownloadingDialogState.Close)
                            // Closes the dialog first, then builds the music effect from the
                            // downloaded file and presents the theme.
                            applyTheme(newTheme, downloadingState.file)
                        }
                    }
                } else {
                    if (downloadingState is DownloadState.Success) {
                        applyTheme(newTheme, downloadingState.file)
                    }

                    if (downloadingState is DownloadState.Error) {
                        SdkLogger.warning("AutoCut", "Error while processing theme = ${downloadingState.message}")
                        // No dialog state is posted here because no loading dialog was shown in
                        // this branch.
                        _showTryAgainDialog.postValue(Event(Unit))
                    }
                }
            }
        }
    }

    fun retryTheme() {
        SdkLogger.debug("AutoCut", "Retry previous theme = $previousTheme")
        // Does nothing until applyTheme has been called at least once.
        previousTheme?.let { applyTheme(it) }
    }

    fun cancelDownloading() {
        SdkLogger.debug("AutoCut", "Cancel downloading")
        // Only the download is stopped; no dialog state is posted.
        downloadingJob?.cancel()
        downloadingJob = null
    }

    fun togglePlay() {
        SdkLogger.debug("AutoCut", "Toggle play")
        // Any state other than PAUSED, including null, counts as playing and leads to a pause.
        if (_playState.value == PlayState.PAUSED) {
            play(true)
        } else {
            pause(true)
        }
    }

    /**
     * With isOpenedFromEditor false, the theme's segments become the trimmer and editor sessions
     * with an Original aspect setting; in both cases effects, music and themes are saved.
     */
    fun saveTheme(isOpenedFromEditor: Boolean) {
        SdkLogger.debug("AutoCut", "Save theme. Open from editor = $isOpenedFromEditor, theme = $selectedTheme")
        if (!isOpenedFromEditor) {
            editorSessionHelper.saveTrimmerSession(
                videoRanges = selectedTheme?.videos ?: emptyList(),
                transitions = emptyList()
            )
            sessionHelper.setAspectSettings(EditorAspectSettings.Original(aspectRatio))
            sessionHelper.saveEditorSession(selectedTheme?.videos ?: emptyList())
        }

        sessionHelper.getSessionParamsFile()
        // Music comes from selectedMusicEffectsList, and the selected theme's visual effects go in
        // through buildSerializableEffectsParams.
        val serializableEditorEffects = SerializableEditorEffects(
            SerializableColorV1Effect(""),
            0f,
            1f,
            selectedMusicEffectsList.asSerializableList(),
            emptyList(),
            emptyList(),
            buildSerializableEffectsParams()
        )
        sessionHelper.setEditorEffects(serializableEditorEffects)
        // Stores the index within the visible list, which init later reads back with a fallback to
        // the first theme.
        sessionHelper.setAutoCutThemes(SerializableAutoCutThemes(
            autoCutThemes.indexOf(selectedTheme),
            buildSerializableThemes(autoCutThemesRepository.savedAutoCutThemes)
        ))
        // Also updates the in-memory repository so the editor opened next sees the same music,
        // silenced video and theme effects.
        effectsRepository.originalVideoVolume = 0f
        effectsRepository.musicEffects = selectedMusicEffectsList
        effectsRepository.addAutoCutEffects(selectedTheme?.effects ?: emptyList())
    }

    fun releaseResources(holder: SurfaceHolder) {
        SdkLogger.debug("AutoCut", "Release resources")
        // The surface is detached and the instance handed back to the provider before
        // release(false) and dropping the reference.
        videoPlayer?.let {
            it.clearSurfaceHolder(holder)
            videoPlayerProvider.releaseInstance(it)
        }
        videoPlayer?.release(false)
        videoPlayer = null

        // Also disposes any running theme generation so it stops emitting into this ViewModel.
        stopProcessing()
    }

    /**
     * fromUser true, as from togglePlay, records PLAYING so onStart will resume.
     */
    fun play(fromUser: Boolean = false) {
        SdkLogger.debug("AutoCut", "Play")
        videoPlayer?.play(true)
        changePlayingState(fromUser, PlayState.PLAYING)
    }

    /**
     * Only user pauses are recorded, so lifecycle pauses do not stop playback from resuming.
     */
    fun pause(fromUser: Boolean = false) {
        SdkLogger.debug("AutoCut", "Pause")
        videoPlayer?.pause()
        changePlayingState(fromUser, PlayState.PAUSED)
    }

    /**
     * first() throws NoSuchElementException if _videos is empty, as it is before init.
     */
    val firstVideoUri: Uri get() = _videos.value.first().sourceUri

    /**
     * Returns null for a single video; with two or more it returns the second source.
     */
    val secondVideoUri: Uri? get() {
        val videos = _videos.value
        return if (videos.size > 1) {
            return videos[1].sourceUri
        } else {
            null
        }
    }

    // Emits simulated progress from 0 to 100 percent
    private fun startCountingProgress(): Flow<Int> = flow {
        // 101 values spaced 150 ms apart, so the bar reaches 100 after about 15 seconds whatever
        // the loading does.
        for (i in 0..100) {
            emit(i)
            delay(150)
        }
    }

    private fun startProcessing() {
        SdkLogger.debug("AutoCut", "Start processing")
        progressJob?.cancel()
        // The previous counter is cancelled so two counters never write the progress value at
        // once.
        progressJob = viewModelScope.launch {
            startCountingProgress().collect {
                _progressState.value = it
            }
        }
        processingJob = viewModelScope.launch {
            SdkLogger.debug("AutoCut", "Emit Loading")
            _screenState.emit(AutoCutState.Loading)
            // The disposable is kept in a field so stopProcessing can stop the repository's work
            // from outside this coroutine.
            val disposable = AutoCutProcessDisposable().apply {
                autoCutProcessDisposable = this
            }
            autoCutThemesRepository.loadAutoCutThemes(viewModelScope, getContext(), _videos.value, disposable)
                .collect { newState ->
                    SdkLogger.debug("AutoCut", "Received new state = $newState")

                    if (newState is AutoCutLoadingState.Success) {
                        // A success hands the themes to handleThemes, which starts the silent
                        // download of the first theme.
                        handleThemes(newState.themes)
                    } else if (newState is AutoCutLoadingState.Error) {
                        SdkLogger.warning("AutoCut", "Error while loading themes - ${newState.message}")
                        // The one-second wait delays the Error screen; progress keeps counting
                        // meanwhile.
                        delay(1000)
                        _screenState.value = AutoCutState.Error
                    }
                }
        }
    }

    private fun stopProcessing() {
        SdkLogger.debug("AutoCut", "Stop processing")
        // Disposing before cancelling stops the repository work as well as the collecting
        // coroutine.
        autoCutProcessDisposable?.dispose()
        processingJob?.cancel()
        processingJob = null
    }

    /**
     * Builds the single music effect for a theme. For example trackStart 10000 and trackEnd 40000
     * give a 30000 ms clip starting 10 s into the file and at 0 on the timeline. The uuid is new
     * on every call.
     */
    internal fun applyTheme(newTheme: AutoCutTheme, track: File) {
        SdkLogger.debug("AutoCut", "Apply theme with track = $track, theme = $newTheme")
        selectedMusicEffectsList = listOf(
            EditorMusicEffect(
                uuid = ParcelUuid(UUID.randomUUID()),
                sourceUri = Uri.fromFile(track),
                effectDurationMs = newTheme.trackEnd - newTheme.trackStart,
                startOnSourceMs = newTheme.trackStart,
                startOnTimelineMs = 0L,
                volume = 1f,
                timelineIndex = 0,
                playUri = Uri.fromFile(track),
                sourceDurationMs = newTheme.trackDuration,
                waveData = null,
                fadeEffect = FadeEffect.EMPTY,
                sourceTitle = newTheme.trackName,
                normalSpeedEffectDurationMs = newTheme.trackDuration,
                equalizerEffect = null,
                type = MusicEffectType.TRACK,
                sourceArtist = newTheme.trackArtist,
                coverUrl = newTheme.trackImg,
                sourceTrackUrl = newTheme.trackUrl
            )
        )
        // The player may still be null before prepare; prepare later reads
        // selectedMusicEffectsList instead.
        videoPlayer?.setMusicEffects(selectedMusicEffectsList)
        applyThemeInternal(newTheme)
    }

    /**
     * Makes newTheme current: ranges, selection flags, player ranges and effects, a seek to 0,
     * then the Presenting state.
     */
    private fun applyThemeInternal(newTheme: AutoCutTheme) {
        _videos.value = newTheme.videos
        selectedTheme = newTheme
        // Selection is by equality against the visible list, so a theme not in that list leaves
        // every item unchecked.
        val autoCutThemesState = autoCutThemes.map { CheckableData(it, it == newTheme) }

        SdkLogger.debug("AutoCut", "===== Apply theme = [${newTheme.trackName} : ${newTheme.trackUrl}]")
        newTheme.videos.forEachIndexed { index, it ->
            SdkLogger.debug("AutoCut", "$index - segment ${it.sourceUri} - [${it.playFromMs} - ${it.playToMs}] ms")
        }
        newTheme.effects.forEachIndexed { index, it ->
            SdkLogger.debug("AutoCut", "$index - effect - ${it.drawable} - [${it.startTotal} - ${it.endTotal}] ms")
        }

        SdkLogger.debug("AutoCut", "Set theme video ranges = ${newTheme.videos}")
        videoPlayer?.setVideoRanges(newTheme.videos)
        videoPlayer?.setEffects(
            com.fenriro.sdk.ve.effects.Effects(
                visualStack = newTheme.effects.toStack()
            )
        )
        // Restarts from the beginning so the new ranges and effects line up with the music
        // starting at 0.
        videoPlayer?.seekTo(0, false)

        _screenState.value = AutoCutState.Presenting(autoCutThemesState)
    }

    internal fun handleThemes(themes: List<AutoCutTheme>) {
        SdkLogger.debug("AutoCut", "Handle themes: count = ${themes.size}, data = $themes")
        // An empty result changes nothing, so the screen stays in Loading.
        if (themes.isNotEmpty()) {
            autoCutThemes = themes
            val initialTheme = themes.first()
            applyTheme(initialTheme)
        }
    }

    private fun prepareRenderSize(): Size {
        val optimalVideoResolution: VideoResolution.Exact =
            mediaResolutionProvider.provideOptimalEditorVideoSize()

        SdkLogger.debug("AutoCut", "Optimal render size = $optimalVideoResolution")
        // Fits the player's optimal editor size to the current aspect ratio.
        return mediaSizeResolver.resolveSize(optimalVideoResolution, aspectRatio)
    }

    private fun prepareOriginalAspectRatio(): AspectRatio {
        return _videos.value.firstOrNull()?.sourceUri?.let {
            // Metadata can be missing for the URI, and with no videos at all the provider's ratio
            // is used.
            FileMetadataRetriever.getForUri(getContext(), it)?.aspectRatio
        } ?: aspectRatioProvider.provide()
    }

    private fun changePlayingState(fromUser: Boolean, playState: PlayState) {
        // Non-user calls leave _playState untouched so it records the user's last choice.
        if (fromUser) {
            _playState.postValue(playState)
        }
    }

    private fun restoreState() {
        SdkLogger.debug("AutoCut", "Restore state. Current = ${_screenState.value}")
        // Restoring is not enough; a theme must have been fully applied and the user must not have
        // paused.
        if (_screenState.value is AutoCutState.Presenting && _playState.value == PlayState.PLAYING) {
            play(false)
        }
    }

    private fun buildVisualTimedEffect(params: SerializableTimedEffect): VisualTimedEffect? {
        // Time values are resolved against the ranges given to durationHelper in init.
        return createVisualTimedEffect(
            params, durationHelper, buildEffectDrawable(params)
        )
    }

    private fun buildEffectDrawable(params: SerializableTimedEffect): VisualEffectDrawable? {
        // Matching is by simple class name: a saved drawableClassName equal to the class name of
        // what a provider's provide() returns selects that provider. The provider is called once
        // to compare and once more for the returned drawable. Unknown types or names give null.
        return when (params.type) {
            // Visual effect
            1 -> editorEffects
                .autoCutVisual
                .firstOrNull { it.provide().javaClass.simpleName == params.drawableClassName }

            // Transition effect
            8 -> editorEffects
                .autoCutTransitions
                .firstOrNull { it.provide().javaClass.simpleName == params.drawableClassName }

            else -> null
        }?.provide() as VisualEffectDrawable?
    }

    /**
     * Only the selected theme's effects are saved; with no selection the list is empty.
     */
    private fun buildSerializableEffectsParams() = SerializableAutoCutEffects(
        selectedTheme?.effects.orEmpty().asSerializableList()
    )

    /**
     * The cover URL is taken from trackImg, and the subtitle repeats the artist.
     */
    private fun buildSerializableThemes(themes: List<AutoCutTheme>) =
        themes.map { autoCutTheme ->
            SerializableAutoCutTheme(
                trackId = autoCutTheme.trackId,
                trackName = autoCutTheme.trackName,
                trackArtist = autoCutTheme.trackArtist,
                trackUrl = autoCutTheme.trackUrl,
                trackCoverUrl = autoCutTheme.trackImg,
                trackStart = autoCutTheme.trackStart,
                trackDuration = autoCutTheme.trackDuration,
                trackEnd = autoCutTheme.trackEnd,
                subtitle = autoCutTheme.trackArtist,
                effects = autoCutTheme.effects.asSerializableList(),
                videos = autoCutTheme.videos.asSerializableList()
            )
        }
}
