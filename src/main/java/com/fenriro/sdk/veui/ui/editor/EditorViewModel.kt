/*
 * Runs the V1 editor screen from one ViewModel. It drives the player through
 * VideoPlayerStateHelper and keeps timed effects in EffectsRepository. Text, sticker, blur and
 * interaction effects are also kept in a map by UUID. Everything is published to the UI as
 * LiveData or flows. onOpen must come first: it sets the ranges that every time conversion depends
 * on, registers the callback that pushes each repository change to the player, timeline and volume
 * display, and starts the position and recommended-sound collectors. Effects pressed in an open
 * list sit on an undo stack until the list is confirmed or cancelled. serializeAllEffects writes
 * the repository and the map back into the session, which the draft and export paths then read.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceHolder
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.Observer
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.data.DraftManager
import com.fenriro.sdk.core.data.isCurrentDraftInEdit
import com.fenriro.sdk.ve.data.ObjectToFileManager
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.session.SerializableColorV1Effect
import com.fenriro.sdk.veui.data.session.SerializableEditorEffects
import com.fenriro.sdk.veui.data.session.SerializableObjectEffect
import com.fenriro.sdk.veui.data.session.SerializableTimedEffect
import com.fenriro.sdk.veui.ext.asSerializableList
import com.fenriro.sdk.veui.ext.asTimedEffectList
import com.fenriro.sdk.veui.ext.createPixelationVisualTypedEffect
import com.fenriro.sdk.veui.ext.createVisualTimedEffect
import com.fenriro.sdk.ve.data.autocut.AutoCutTrack
import com.fenriro.sdk.ve.data.autocut.DownloadState
import com.fenriro.sdk.veui.ui.autocut.AutoCutDownloadState
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.media.asUserAudioVolume
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.PopUpDialogProvider
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.effects.ve.VideoEffectsHelper
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.autocut.AutoCutMusicHelper
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.TypedTimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.data.EditorAREffectHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ObjectEffectEditorDefaultFeature
import com.fenriro.sdk.veui.data.ObjectEffectEditorFeatureProvider
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EditorEffects
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.TimeLineEntryPosition
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.getTextStyleFonts
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.veui.domain.effects.createRectParams
import com.fenriro.sdk.veui.domain.getCenterEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.InteractionOnVideoType
import com.fenriro.sdk.veui.domain.InteractionParams
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ext.asSerializable
import com.fenriro.sdk.veui.session.EditorSessionProvider
import com.fenriro.sdk.veui.ui.EffectsData
import com.fenriro.sdk.veui.ui.PlayState
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import com.fenriro.sdk.veui.ui.editing.ExportHelper
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import java.lang.ref.WeakReference
import java.util.Stack
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean
import com.fenriro.sdk.core.domain.MusicDataExtractor
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import org.koin.core.qualifier.named

/**
 * The V1 editor's state: the video ranges playing in the player, the visual, time and mask
 * effects applied while pressed, the colour filter, the object effects on the board, the waiting
 * and next steps. The effects live in the [EffectsRepository]; every change there reaches the
 * player and the timeline.
 */
internal class EditorViewModel(
    config: EditorConfig,
    internal val sessionHelper: EditorSessionHelper,
    internal val sessionProvider: EditorSessionProvider,
    internal val playerStateHelper: VideoPlayerStateHelper,
    val musicTrackDataValidator: TrackDataValidator,
    repository: EffectsRepository,
    private val exportHelper: ExportHelper,
    private val thumbsHelper: ThumbsHelper,
) : ViewModel(), KoinComponent {

    /** Whether the editor may show each of its sets of effects, and its limits. */
    val editorConfig: EditorConfig = config
    internal val effectsRepository: EffectsRepository = repository

    /**
     * Used only for effect titles and for turning session entries back into timed effects.
     */
    private val context: Context by inject()
    internal val editorEffects: EditorEffects by inject()
    internal val arEffectHandler: EditorAREffectHandler by inject()
    internal val autoCutMusicHelper: AutoCutMusicHelper by inject()
    private val mediaResolutionProvider: MediaResolutionProvider by inject()
    private val mediaSizeResolver: MediaSizeResolver by inject()
    private val musicDataExtractor: MusicDataExtractor by inject()
    /**
     * The named binding supplies the external music picker that requestTrack and handleTrack
     * delegate to.
     */
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment> by inject(named("musicTrackProvider"))
    internal val draftManager: DraftManager by inject()
    internal val stickerLoader: StickerLoader by inject()
    private val objectToFileManager: ObjectToFileManager by inject()
    /**
     * The wait in restoreEffectsWaitLoading before the loading notice appears.
     */
    private val taskDelayMs: Long by inject(named("taskDelayMs"))
    val confirmationDialogProvider: ConfirmationDialogProvider by inject()
    val backDialogProvider: PopUpDialogProvider by inject(named("editorBackDialog"))
    /**
     * Lazy, so the Koin lookup happens on first use. When no provider is registered, getOrNull
     * returns null and the default feature is used instead.
     */
    val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider by lazy {
        getKoin().getOrNull<ObjectEffectEditorFeatureProvider>() ?: ObjectEffectEditorDefaultFeature()
    }

    /**
     * These are getters, not stored values, so each read reflects the current editorEffects and
     * licence.
     */
    val supportsTimeEffects get() = editorEffects.time.isNotEmpty()
    val supportsVisualEffects get() = editorEffects.visual.isNotEmpty()
    val supportsMaskEffects get() = true
    val supportsAutoCut get() = FenriroLicenseManager.license.supportsAutoCut

    /**
     * Rebuilt as a whole in publishAppliedEffectsState. containsMusic is also true when only the
     * video volume changed, and containsCaptions is false whenever AutoCut effects are present.
     */
    data class AppliedEffectsState(
        val containsColor: Boolean,
        val containsTime: Boolean,
        val containsVisual: Boolean,
        val containsMask: Boolean,
        val containsMusic: Boolean,
        val containsText: Boolean,
        val containsSticker: Boolean,
        val containsInteraction: Boolean,
        val containsBlur: Boolean,
        val containsCaptions: Boolean,
        val containsAutoCutState: Boolean,
        val showCaptions: Boolean,
    )

    /**
     * Published through _waitingState, which starts at None. isEffectsLoading compares its current
     * value with EffectsLoading, so it can be checked without collecting.
     */
    sealed class WaitingState {
        object None : WaitingState()
        object DraftSaving : WaitingState()
        object DraftSaved : WaitingState()
        object DraftClosed : WaitingState()
        object EffectsLoading : WaitingState()
        object EffectsLoaded : WaitingState()
        object EffectActivation : WaitingState()
        object EffectActivated : WaitingState()
    }

    /**
     * The track list travels with a one-shot event that tells the list whether to scroll.
     */
    data class AutoCutTrackScrollState(
        val trackStates: List<AutoCutTrackState>,
        val needToScrollEvent: Event<Boolean>
    )

    /**
     * Where the applied track starts inside its source, in ms.
     */
    data class AdjustTrackData(val startPosition: Long)

    /**
     * Both in ms: the track's full source length against the video's total length.
     */
    data class AdjustTrackDurations(val trackDurationMs: Long, val videoDurationMs: Long)

    /** An effect pressed in a list: applied from startMs until it is let go. */
    private class ApplyingEffect(val effect: TypedTimedEffect<*>, val startMs: Int)

    /**
     * Maps a total position to a time bundle inside the ranges. Its totalDuration caps every
     * effect end, so setVideoRanges must run before any effect is created.
     */
    private val durationHelper = DurationHelper()
    /**
     * Empty until onOpen, and provideVideoRanges relies on that to fall back to its argument.
     */
    private var videoRanges: List<VideoRecordRange> = emptyList()
    private var objectEffectAreaSize = Size(0, 0)
    /**
     * Records whether the user wants playback, not what the player is doing. Timeline tracking
     * pauses the player without touching it, so resuming restores the earlier state.
     */
    private var isPlaying = false
    /**
     * At most one pressed effect at a time; prepareStartEffect refuses while this is set.
     */
    private var applying: ApplyingEffect? = null
    private var panelEffectTypeId = 0

    /** The visual, time and mask effects applied since their list was opened, oldest first. */
    private val panelEffects = Stack<TypedTimedEffect<*>>()

    internal val isEffectRestorationInProgress = AtomicBoolean(false)
    internal val appliedMusicEffects get() = effectsRepository.musicEffects
    /**
     * Needs text on video enabled and exactly one range; a video joined from two ranges gives
     * false.
     */
    internal val canShowCaptions get() = editorConfig.supportsTextOnVideo && videoRanges.size == 1

    /** The colour filter to go back to when the colours are cancelled: the one last confirmed. */
    var lastColorEffect: ArEffect = NORMAL_COLOR
        private set
    /**
     * The filter last picked in the colour list, read when that list is confirmed.
     */
    var lastLutEffect: CheckableArEffect? = null
    private var lutIntensity = 1f

    /**
     * Set by publishAutoCutTrack and applyAutoCutMusic. Its durationMs is preferred over the
     * effect's own source length when adjusting.
     */
    var musicTrack: TrackData? = null
        private set
    val aspectSettings: AspectSettings? get() = sessionHelper.getAspectSettings()

    var isDraftSaving = false
        private set
    val isEffectsLoading get() = _waitingState.value == WaitingState.EffectsLoading

    private val _playState = MutableLiveData<PlayState>()
    val playState: LiveData<PlayState> = _playState

    private val _editorPositionUpdateData = MutableLiveData<Int>()
    val editorPositionUpdateData: LiveData<Int> = _editorPositionUpdateData

    private val _editorTotalDurationData = MutableLiveData<Int>()
    val editorTotalDurationData: LiveData<Int> = _editorTotalDurationData

    /**
     * Only non-null viewports are forwarded, so a params with no viewPort leaves the last viewport
     * in place.
     */
    val screenViewportData: LiveData<GlViewport> = MediatorLiveData<GlViewport>().apply {
        addSource(playerStateHelper.screenViewportData) { params -> params.viewPort?.let { value = it } }
    }

    /** The LUT file of the colour filter chosen or restored from the session ("" for none). */
    internal val restoredColorEffectData = MutableLiveData<Event<String>>()
    /**
     * Written only by updateColorEffects. serializeAllEffects stores it as the session's colour
     * filter, and an empty value stores none.
     */
    internal var checkedColorUri = ""
    /**
     * Merges the checkable filter list with the chosen or restored filter. Each observer gets both
     * holders, the view model and this mediator, so whichever source arrives second can rebuild
     * the checked list through updateColorEffects.
     */
    val colorEffectData: LiveData<List<CheckableArEffect>> = MediatorLiveData<List<CheckableArEffect>>().apply {
        // Mutable boxes shared by the two observers, holding the latest value of each source; both
        // are null until their source emits.
        val lastCheckableColors = Ref.ObjectRef<List<CheckableArEffect>?>()
        val lastRestoredColor = Ref.ObjectRef<String?>()
        addSource(arEffectHandler.checkableLutsData, Observer(CheckableColorsObserver(lastCheckableColors, lastRestoredColor, this@EditorViewModel, this)))
        addSource(restoredColorEffectData, Observer(RestoredColorObserver(lastRestoredColor, lastCheckableColors, this@EditorViewModel, this)))
    }

    private val _effectErrorData = MutableLiveData<Event<Exception>>()
    val effectErrorData: LiveData<Event<Exception>> = _effectErrorData

    val thumbsMetaData: LiveData<ThumbCollectorThread.ResultVideoThumbsMeta> =
        MediatorLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>().apply {
            // Each meta is forwarded once; an event already handled yields null and is skipped.
            addSource(thumbsHelper.timelineThumbParams) { event -> event.contentIfNotHandled?.let { value = it } }
        }
    val indexedThumbBitmapFlow = thumbsHelper.timelineThumbsData

    /**
     * A StateFlow, so a new collector gets the current timeline at once and an equal list is not
     * emitted again.
     */
    private val _timelineEffectsData = MutableStateFlow<List<TimeLineEntryPosition>>(emptyList())
    val timelineEffectsData: Flow<List<TimeLineEntryPosition>> = _timelineEffectsData

    /**
     * Holds the pressed drawable from startApplyingEffect until stopApplyingEffect or
     * removeAppliedEffect sets it back to null.
     */
    private val _editorApplyingEffect = MutableLiveData<EffectDrawable?>(null)
    val editorApplyingEffect: LiveData<EffectDrawable?> = _editorApplyingEffect

    private val _effectsAppliedData = MutableLiveData<Boolean>()
    val effectsAppliedData: LiveData<Boolean> = _effectsAppliedData

    internal val effectsData = MediatorLiveData<EffectsData>()

    /**
     * A stack of single-entry lists, one per effect on the undo stack, oldest at the bottom.
     */
    private val _effectHistoryData = MutableLiveData<Stack<ArrayList<TimeLineEntryPosition>>>()
    val effectHistoryData: LiveData<Stack<ArrayList<TimeLineEntryPosition>>> = _effectHistoryData

    private val _actionEventData = MutableLiveData<Event<Unit>>()
    val actionEventData: LiveData<Event<Unit>> = _actionEventData

    private val _playerExceptionData = MutableLiveData<Event<PlaybackError>>()
    val playerExceptionData: LiveData<Event<PlaybackError>> = _playerExceptionData

    private val _interactionOnVideoJustAdded = MutableLiveData<Event<ObjectEffect>>()
    val interactionOnVideoJustAdded: LiveData<Event<ObjectEffect>> = _interactionOnVideoJustAdded

    private val _interactionTypeSelected = MutableLiveData<Event<InteractionOnVideoType>>()
    /** The kind picked in the interactions list, which the interaction screen then places. */
    val interactionTypeSelected: LiveData<Event<InteractionOnVideoType>> = _interactionTypeSelected

    val nextActionData = exportHelper.nextActionData

    /**
     * Starts at None; resetWaitingState returns it there.
     */
    internal val _waitingState = MutableStateFlow<WaitingState>(WaitingState.None)
    val waitingState: Flow<WaitingState> = _waitingState

    val appliedEffectsStateData = MutableLiveData<AppliedEffectsState>()

    private val _objectsEffectsData = MutableLiveData<Set<ObjectEffect>>()
    val objectsEffectsData: LiveData<Set<ObjectEffect>> = _objectsEffectsData

    private val _autoCutTrackName = MutableLiveData<String?>()
    val autoCutTrackName: LiveData<String?> = _autoCutTrackName

    internal val _autoCutMusicState = MutableLiveData<AutoCutTrackScrollState>()
    val autoCutMusicState: LiveData<AutoCutTrackScrollState> = _autoCutMusicState
    internal val _trackDownloadErrorEvent = MutableLiveData<Event<Unit>>()
    val trackDownloadErrorEvent: LiveData<Event<Unit>> = _trackDownloadErrorEvent
    private val _recommendedSoundsVolume = MutableLiveData<AdvancedAudioVolumeParams>()
    val recommendedSoundsVolume: LiveData<AdvancedAudioVolumeParams> = _recommendedSoundsVolume
    private val _waveBlocks = MutableLiveData<List<Float>>()
    val waveBlocks: LiveData<List<Float>> = _waveBlocks
    private val _trackCurrentPosition = MutableLiveData<Long>()
    val trackCurrentPosition: LiveData<Long> = _trackCurrentPosition
    private val _adjustTrackData = MutableLiveData<AdjustTrackData>()
    val adjustTrackData: LiveData<AdjustTrackData> = _adjustTrackData
    private val _adjustTrackDurations = MutableLiveData<AdjustTrackDurations>()
    val adjustTrackDurations: LiveData<AdjustTrackDurations> = _adjustTrackDurations
    internal val _isRecommendedSoundControlsEnable = MutableLiveData(true)
    fun isRecommendedSoundControlsEnable(): LiveData<Boolean> = _isRecommendedSoundControlsEnable

    /**
     * Kept as one val because the same instance must be passed to addEffectsCallback and
     * removeEffectsCallback. On every Effects update it refreshes the player, the timeline and the
     * volume display.
     */
    private val effectsCallback: (Effects) -> Unit = { effects ->
        playerStateHelper.setEffects(effects)
        publishTimeline()
        publishRecommendedSoundsVolume()
    }

    /**
     * restoreJob is cancelled in onCleared. positionJob also works as a guard, so the collectors
     * start only on the first onOpen.
     */
    private var restoreJob: Job? = null
    private var positionJob: Job? = null

    /** Opens the player on the surface with the ranges and the session's effects. */
    fun onOpen(editorSurfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        // Ranges come first so the duration helper is ready before restoring effects and before
        // building the timeline.
        setVideoRanges(videoRanges)
        // Registered on every open and removed again in onDetach and onCleared.
        effectsRepository.addEffectsCallback(effectsCallback)
        // Re-enabled on every open, so a session cleared earlier with serialization off is written
        // again from here on.
        effectsSerializationEnabled = true
        // Only an empty repository is prepared and restored from the session; one that already
        // holds effects keeps them and is not restored twice.
        if (effectsRepository.effects.isEmpty()) {
            effectsRepository.prepare()
            viewModelScope.launch { restoreEffectsCoroutine() }
        }
        // The player gets the effects present now; effects restored later reach it through
        // effectsCallback, which is already registered.
        preparePlayer(editorSurfaceHolder)
        restoreJob = viewModelScope.launch { arEffectHandler.prepareData() }
        // A second onOpen on the same view model starts none of these collectors again.
        if (positionJob == null) {
            positionJob = viewModelScope.launch {
                // One position feeds both the editor position (Int ms) and the track position
                // (Long ms).
                playerStateHelper.positionFlow.collect {
                    _editorPositionUpdateData.value = it.toInt()
                    _trackCurrentPosition.value = it
                }
            }
            viewModelScope.launch { autoCutMusicHelper.autoCutTracksFlow.collect(AutoCutTracksCollector(this@EditorViewModel)) }
            viewModelScope.launch { autoCutTracksStateFlow.collect(AutoCutMusicStateCollector(this@EditorViewModel)) }
            viewModelScope.launch { autoCutMusicHelper.downloadingState.collect(DownloadingStateCollector(this@EditorViewModel)) }
        }
        // Published after the player is prepared so the AutoCut name, board and flags match the
        // state just opened.
        publishAutoCutTrack()
        publishObjectEffects()
        publishAppliedEffectsState()
    }

    /** While the music is the track of the AutoCut theme picked, it is the editor's track and names the AutoCut button. */
    private fun publishAutoCutTrack() {
        // Only the first music effect is considered, and only when it is an EditorMusicEffect;
        // otherwise nothing changes.
        val music = effectsRepository.musicEffects.firstOrNull() as? EditorMusicEffect ?: return
        // An index outside the themes list gives null from getOrNull, and the method returns
        // without changes.
        val theme = sessionHelper.getAutoCutThemes()?.let { it.themes.getOrNull(it.selectedThemeIndex) } ?: return
        // The track counts as the theme's only when the source URLs match exactly.
        if (music.sourceTrackUrl != theme.trackUrl) return
        // Theme metadata is combined with the music effect's own UUID and local URI.
        musicTrack = TrackData(music.uuid.uuid, theme.trackName, music.sourceUri, theme.trackArtist, theme.subtitle, theme.trackUrl, theme.trackCoverUrl, theme.trackStart, theme.trackEnd, theme.trackDuration)
        _autoCutTrackName.value = theme.trackName
    }

    /** Opens the player again after the export, on the same surface. */
    fun onReOpen(editorSurfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        // Unlike onOpen, this neither registers the callback nor restores anything; the effects
        // already in the repository go straight to the player.
        setVideoRanges(videoRanges)
        preparePlayer(editorSurfaceHolder)
    }

    private fun setVideoRanges(ranges: List<VideoRecordRange>) {
        videoRanges = ranges
        durationHelper.setVideoRanges(ranges)
        // Published in whole milliseconds as an Int.
        _editorTotalDurationData.value = durationHelper.totalDuration.toInt()
    }

    private fun preparePlayer(holder: SurfaceHolder) {
        playerStateHelper.prepare(holder, aspectSettings)
        // Playback is placed at position 0.
        playerStateHelper.setVideoRanges(videoRanges, 0)
        playerStateHelper.setEffects(effectsRepository.effects)
        playerStateHelper.setMusicEffects(effectsRepository.musicEffects)
        // A negative volume counts as not set: the player is left alone here, and the export and
        // volume display use 1f instead.
        if (effectsRepository.originalVideoVolume >= 0f) playerStateHelper.setVideoVolume(effectsRepository.originalVideoVolume)
        publishTimeline()
    }

    /** The ranges the editor works on: the ones it opened with once it has them. */
    fun provideVideoRanges(ranges: VideoRangeList): VideoRangeList =
        if (videoRanges.isEmpty()) ranges else VideoRangeList(videoRanges)

    fun onStart(isEditingNotStarted: Boolean, isNormalState: Boolean) {
        // Playback starts only when both flags are true.
        if (isEditingNotStarted && isNormalState) playVideo()
    }

    fun onStop() = pauseVideo()

    fun releaseResources(holder: SurfaceHolder) {
        pauseVideo()
        // Pausing first sets isPlaying and playState before the player lets go of the surface.
        playerStateHelper.release(holder)
    }

    fun onDetach() {
        // Stops updates from the repository but keeps its effects, so a later onOpen finds them
        // and skips restoring.
        effectsRepository.removeEffectsCallback(effectsCallback)
    }

    fun playVideo() {
        isPlaying = true
        playerStateHelper.play(true)
        _playState.value = PlayState.PLAYING
    }

    fun pauseVideo() {
        isPlaying = false
        playerStateHelper.play(false)
        _playState.value = PlayState.PAUSED
    }

    /**
     * The choice is based on isPlaying, not on the player's own state.
     */
    fun togglePlay() = if (isPlaying) pauseVideo() else playVideo()

    fun restartVideo() {
        playerStateHelper.seekToPosition(0)
        playVideo()
    }

    fun userStartedTrackingTimeline() {
        // isPlaying is left unchanged so userStoppedTrackingTimeline can restore the state from
        // before tracking.
        playerStateHelper.play(false)
        _playState.value = PlayState.USER_TRACKING_TIMELINE
    }

    fun userSeeksTo(positionMs: Int) = playerStateHelper.seekToPosition(positionMs)

    fun userStoppedTrackingTimeline() = if (isPlaying) playVideo() else pauseVideo()

    /**
     * The latest value of the position StateFlow, cut from Long to Int ms.
     */
    private val playerPositionMs get() = playerStateHelper.positionFlow.value.toInt()

    /** Opens the list of effects of the type; the effects applied from it can then be undone. */
    fun prepareEditorEffects(effectTypeId: Int) {
        // A new list starts with an empty undo stack, so effects confirmed in an earlier list can
        // no longer be undone from here.
        panelEffectTypeId = effectTypeId
        panelEffects.clear()
        publishHistory()
        viewModelScope.launch { loadEffects(effectTypeId) }
    }

    /**
     * An already completed Deferred, so await returns immediately with the mapped list.
     */
    internal fun getVisualEffectsAsync(): Deferred<List<Effect>> =
        CompletableDeferred(editorEffects.visual.map { it.toEffect(2001) })

    internal fun getTimeEffectsAsync(): Deferred<List<Effect>> =
        CompletableDeferred(editorEffects.time.map { it.toEffect(2002) })

    /**
     * The same colour resource serves as both icon filter and colour, and every effect built here
     * is marked local.
     */
    private fun VideoEffectProvider<EffectDrawable>.toEffect(typeId: Int) = Effect(
        title = context.getString(nameRes),
        typeId = typeId,
        provider = this,
        iconColorFilter = colorRes,
        colorRes = colorRes,
        isLocal = true
    )

    fun downloadEffect(effect: Effect) = arEffectHandler.downloadEffect(effect.title, viewModelScope)

    /** An effect may start once the player plays and no other is being applied. */
    fun prepareStartEffect(): Boolean {
        // Playback is started if needed so the pressed effect covers time while held.
        if (applying != null) return false
        if (!isPlaying) playVideo()
        return true
    }

    /** The pressed effect applies from the current position on, until [stopApplyingEffect]. */
    fun startApplyingEffect(drawable: EffectDrawable) {
        val startMs = playerPositionMs
        // The end stays open at Int.MAX_VALUE until release. Drawables other than visual or speed
        // give null, and nothing is applied.
        val effect = createTimedEffect(drawable, startMs, Int.MAX_VALUE) ?: return
        applying = ApplyingEffect(effect, startMs)
        // Added right away so the preview shows the effect while it is still held.
        effectsRepository.addEffect(effect)
        _editorApplyingEffect.value = drawable
    }

    /** The pressed effect ends at the current position; one that covers no time is dropped. */
    fun stopApplyingEffect() {
        val current = applying ?: return
        applying = null
        // Capped to the total: a press from 1200 ms that ends with the player at 5300 ms on a 5000
        // ms video ends at 5000.
        val endMs = playerPositionMs.coerceAtMost(durationHelper.totalDuration.toInt())
        // The open-ended effect always goes; a closed copy replaces it only when it covered time.
        effectsRepository.removeEffect(current.effect.provideUuid())
        // A release at or before the start, as after an instant tap, keeps nothing and adds
        // nothing to the undo stack.
        if (endMs > current.startMs) {
            createTimedEffect(current.effect.drawable, current.startMs, endMs)?.let {
                effectsRepository.addEffect(it)
                // Only closed effects go on the undo stack.
                panelEffects.push(it)
            }
        }
        _editorApplyingEffect.value = null
        publishHistory()
        publishAppliedEffectsState()
    }

    private fun createTimedEffect(drawable: EffectDrawable, startMs: Int, endMs: Int): TypedTimedEffect<*>? {
        // Both ends are turned into bundles that locate the position inside the ranges.
        val startBundle = durationHelper.getTimeBundleFromTotalPosition(startMs)
        val endBundle = durationHelper.getTimeBundleFromTotalPosition(endMs)
        return when (drawable) {
            is VisualEffectDrawable -> VisualTimedEffect(drawable, startBundle, startMs, endBundle, endMs)
            is SpeedEffectDrawable -> SpeedTimedEffect(drawable, startBundle, startMs, endBundle, endMs)
            else -> null
        }
    }

    /** The player failed on the effect being applied: it goes. */
    fun removeAppliedEffect(effectId: UUID) {
        // applying is cleared only when the failing effect is the pressed one; the effect is
        // removed from the repository and the undo stack either way.
        if (applying?.effect?.provideUuid() == effectId) applying = null
        effectsRepository.removeEffect(effectId)
        panelEffects.removeAll { it.provideUuid() == effectId }
        _editorApplyingEffect.value = null
        publishHistory()
    }

    /** Removes the effect applied last from the open list. */
    fun undoLastEffect() {
        if (panelEffects.isEmpty()) return
        // Pops the newest effect and removes only that one.
        effectsRepository.removeEffect(panelEffects.pop().provideUuid())
        publishHistory()
        publishAppliedEffectsState()
    }

    /** The open list is cancelled: the effects applied from it go. */
    fun cancelAppliedEffects() {
        // Pops newest first until empty, removing each from the repository.
        while (panelEffects.isNotEmpty()) effectsRepository.removeEffect(panelEffects.pop().provideUuid())
        publishHistory()
        publishAppliedEffectsState()
    }

    fun containsVisualOrTimeEffectChanges() = panelEffects.isNotEmpty()

    /** The list of the type is confirmed: its effects stay, and the colour chosen is kept. */
    fun handleAppliedEffects(effectTypeId: Int, history: List<TimeLineEntryPosition>) {
        SdkLogger.debug(TAG, "Effects of type $effectTypeId applied, ${history.size} new")
        // Only confirming the colour list, LUT_TYPE_ID, touches lastColorEffect.
        if (effectTypeId == LUT_TYPE_ID) {
            lastColorEffect = lastLutEffect?.takeIf { !it.checked }?.arEffect ?: NORMAL_COLOR
        }
        // Confirmed effects stay in the repository but leave the undo stack, so they can no longer
        // be undone.
        panelEffects.clear()
        publishHistory()
        publishAppliedEffectsState()
    }

    /** The colour filter over the whole video, instead of any before; a filter with no file removes it. */
    fun putLutEffect(effect: ArEffect) {
        // Any existing filter is removed first, so at most one is ever applied.
        effectsRepository.removeLut()
        // Without a file nothing is loaded: the list unchecks every filter and the flags are
        // republished.
        if (effect.uri.isEmpty()) {
            restoredColorEffectData.value = Event("")
            publishAppliedEffectsState()
            return
        }
        // The filter shows as checked before loading finishes. On failure it is unchecked again
        // and the exception goes out as an error event.
        restoredColorEffectData.value = Event(effect.uri)
        viewModelScope.launch {
            try {
                putLutEffectCoroutine(effect)
            } catch (e: Exception) {
                SdkLogger.warning(TAG, "Cannot apply color filter ${effect.name}", e)
                restoredColorEffectData.value = Event("")
                _effectErrorData.value = Event(e)
            }
        }
    }

    fun removeLutEffect() {
        // Removes the filter and unchecks every entry in the list.
        effectsRepository.removeLut()
        restoredColorEffectData.value = Event("")
        publishAppliedEffectsState()
    }

    fun setLutIntensity(intensity: Float) {
        lutIntensity = intensity
    }

    /**
     * Read from the board map, not the repository.
     */
    internal fun containsInteractionEffect() = objectEffectsByUuid.values.any { it is ObjectEffect.InteractionEffect }

    fun containsAutoCutEffects() = effectsRepository.containsAutoCutEffects()

    private fun publishAppliedEffectsState() {
        // Positional arguments, so their order must match the fields of AppliedEffectsState.
        appliedEffectsStateData.value = AppliedEffectsState(
            effectsRepository.containsColorEffect(),
            effectsRepository.containsTimeEffect(),
            effectsRepository.containsVisualEffect(),
            effectsRepository.containsMaskEffect(),
            appliedMusicEffects.isNotEmpty() || effectsRepository.videoVolumeHasChanged(),
            effectsRepository.containsTextEffect(),
            effectsRepository.containsStickerEffect(),
            containsInteractionEffect(),
            effectsRepository.containsBlurEffect(),
            effectsRepository.containsCaptionsEffect() && !containsAutoCutEffects(),
            containsAutoCutEffects(),
            canShowCaptions,
        )
        // The volume display is republished with every change of the flags.
        publishRecommendedSoundsVolume()
    }

    /**
     * Start and end are total positions. The end is capped at the total, so a pressed effect with
     * end Int.MAX_VALUE on a 5000 ms video shows up to 5000.
     */
    private fun TypedTimedEffect<*>.timelineEntry() = TimeLineEntryPosition(
        startTotal.toLong(),
        endTotal.toLong().coerceAtMost(durationHelper.totalDuration),
        0
    )

    private fun publishTimeline() {
        // Because && binds before ||, the pressed effect is shown even when open-ended or hidden
        // from the timeline; other effects need showOnTimeline and a closed end.
        _timelineEffectsData.value = (effectsRepository.visualEffects() + effectsRepository.timeEffects() + effectsRepository.maskEffects())
            .filter { it.showOnTimeline && it.endTotal != Int.MAX_VALUE || it == applying?.effect }
            .map { it.timelineEntry() }
    }

    private fun publishHistory() {
        // Rebuilt from scratch each time from the undo stack, oldest first.
        _effectHistoryData.value = Stack<ArrayList<TimeLineEntryPosition>>().apply {
            panelEffects.forEach { push(arrayListOf(it.timelineEntry())) }
        }
        // True while there is something to undo.
        _effectsAppliedData.value = panelEffects.isNotEmpty()
    }

    private fun publishObjectEffects() {
        // A set copy, so later changes to the map do not alter a value already published.
        _objectsEffectsData.value = objectEffectsByUuid.values.toSet()
    }

    /**
     * Board effects by UUID. Every add also calls addObjectEffect on the repository, and removal
     * goes through both.
     */
    private val objectEffectsByUuid = mutableMapOf<UUID, ObjectEffect>()

    /** Keeps the session's effects, so the editors opened next and the export find them. */
    fun saveEffects() = serializeAllEffects()

    /**
     * Writes the timed and object effects, the video volume and the colour filter into the
     * session (unless serialization is off while the session is cleared), then runs [onSerialized].
     */
    internal fun serializeAllEffects(onSerialized: () -> Unit = {}) {
        // When serialization is off, nothing is written, but onSerialized still runs.
        if (effectsSerializationEnabled) {
            // Only the visual and speed stacks are stored as timed effects.
            sessionHelper.setTimedEffects(
                (effectsRepository.effects.visualStack + effectsRepository.effects.speedStack).map { it.asSerializable() }
            )
            // A volume that was never set is not written.
            if (effectsRepository.originalVideoVolume >= 0f) sessionHelper.setVideoVolume(effectsRepository.originalVideoVolume)
            sessionHelper.setObjectEffects(
                objectEffectsByUuid.values.asSerializableList(objectToFileManager).sortedWith(CreationTimestampComparator())
            )
            // The copy keeps the session's other editor effects and replaces only the colour
            // entry; an empty checkedColorUri stores null.
            sessionHelper.setEditorEffects(
                sessionHelper.getEditorEffects().copy(colorV1 = checkedColorUri.takeIf { it.isNotEmpty() }?.let(::SerializableColorV1Effect))
            )
        }
        onSerialized()
    }

    internal var effectsSerializationEnabled = true
    internal var effectsWaitLoadingJob: Job? = null
    internal var serializedEffects: SerializableEditorEffects? = null

    /** The visual and time effects restored from the session, by their draw type. */
    internal val actionEffectsHelper: MutableMap<EffectDrawable, Int>? = mutableMapOf()
    /**
     * Created with the view model, so it always works on this instance's repository.
     */
    internal val maskEffectsDeserialization = MaskEffectsDeserialization()

    /** The session's masks go back on the video as they were. */
    internal inner class MaskEffectsDeserialization {
        // Entries that cannot be converted are dropped, and the rest are added together.
        fun setEffects(effects: List<SerializableTimedEffect>) =
            effectsRepository.addEffects(effects.mapNotNull { convertToTypedEffect(it) })
    }

    /** The loading notice shows when restoring the session's effects takes longer than a moment. */
    internal suspend fun restoreEffectsWaitLoading() {
        // If the coroutine is cancelled before taskDelayMs passes, the delay throws and the notice
        // never shows.
        delay(taskDelayMs)
        _waitingState.value = WaitingState.EffectsLoading
    }

    internal fun convertToTypedEffect(effect: SerializableTimedEffect): TypedTimedEffect<*>? =
        listOf(effect).asTimedEffectList(context, editorEffects, durationHelper, getPreferredVideoSize(), sessionHelper.getBlurEffects())
            .firstOrNull() as? TypedTimedEffect<*>

    internal fun convertToVisualTimedEffectAutoCut(effect: SerializableTimedEffect): VisualTimedEffect? {
        // Every AutoCut visual and transition provides a drawable, and the first whose class
        // simple name matches the stored name is used; no match passes null on.
        val drawable = (editorEffects.autoCutVisual + editorEffects.autoCutTransitions)
            .map { it.provide() }
            .firstOrNull { it.javaClass.simpleName == effect.drawableClassName }
        return createVisualTimedEffect(effect, durationHelper, drawable as? VisualEffectDrawable)
    }

    internal fun removeAllObjectEffects() {
        // Clears only the board map; timed effects in the repository are left for resetEffects.
        objectEffectsByUuid.clear()
        publishObjectEffects()
    }

    internal fun clearEffectsHistoryStack() {
        panelEffects.clear()
        publishHistory()
    }

    /** A sticker of the session, kept on the board; its effect is returned to be played. */
    internal fun putStickerEffect(
        uuid: ParcelUuid, uri: Uri, coordinatesParams: ObjectEffectCoordinatesParams, title: String,
        startOnTimelineMs: Long, effectDurationMs: Long, timelineIndex: Int, creationTimestampMs: Long,
        isHiRes: Boolean, hiResUrl: String,
    ): TypedTimedEffect<*>? {
        // The sticker is put on the board, but its timed effect is only returned; the caller
        // decides whether to add it to the repository.
        val effect = ObjectEffect.StickerEffect(
            uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams, creationTimestampMs, uri, isHiRes, title, hiResUrl
        )
        return objectTimedEffect(effect, VideoEffectsHelper.createGifEffect(uuid.uuid, uri, effect.createRectParams()))
    }

    internal fun restoreTextEffect(effect: SerializableObjectEffect.Text): TypedTimedEffect<*>? {
        // Without its bitmap, the text is neither put on the board nor returned.
        val bitmap = sessionHelper.getTextBitmap(effect.bitmapUri) ?: return null
        val textEffect = ObjectEffect.TextEffect(
            effect.uuid, effect.startOnTimelineMs, effect.effectDurationMs, effect.timelineIndex,
            effect.coordinatesParams, effect.creationTimestampMs, effect.appearanceParams, bitmap
        )
        return objectTimedEffect(textEffect, VideoEffectsHelper.createTextEffect(effect.uuid.uuid, bitmap, textEffect.createRectParams()))
    }

    internal fun getBlurMaskBitmap(effect: SerializableObjectEffect.Blur): Bitmap? =
        runCatching { sessionHelper.getBlurMaskBitmap(effect.bitmapUri) }.getOrNull()

    internal fun putBlurEffect(
        uuid: ParcelUuid, maskBitmap: Bitmap, coordinatesParams: ObjectEffectCoordinatesParams,
        startOnTimelineMs: Long, effectDurationMs: Long, timelineIndex: Int, creationTimestampMs: Long,
        title: String, titleIndex: Int, type: String, squareSize: Int,
    ): TypedTimedEffect<*>? {
        // An unknown shape type returns null before anything is put on the board.
        val shapeType = ObjectEffect.BlurEffect.ShapeType.fromValue(type) ?: return null
        val effect = ObjectEffect.BlurEffect(
            uuid, startOnTimelineMs, effectDurationMs, timelineIndex, coordinatesParams, creationTimestampMs,
            false, title, titleIndex, shapeType, maskBitmap, squareSize
        )
        // Unlike objectTimedEffect, the key here is the ParcelUuid's UUID, and the timed effect
        // comes from createPixelationVisualTypedEffect.
        objectEffectsByUuid[uuid.uuid] = effect
        effectsRepository.addObjectEffect(effect)
        publishObjectEffects()
        return createPixelationVisualTypedEffect(effect, durationHelper)
    }

    /**
     * A sticker starting at 1500 ms with 2000 ms duration becomes a visual effect from 1500 to
     * 3500, with both positions converted to bundles.
     */
    private fun objectTimedEffect(effect: ObjectEffect, drawable: VisualEffectDrawable): VisualTimedEffect {
        objectEffectsByUuid[drawable.uuid] = effect
        effectsRepository.addObjectEffect(effect)
        publishObjectEffects()
        val startMs = effect.startOnTimelineMs.toInt()
        val endMs = (effect.startOnTimelineMs + effect.effectDurationMs).toInt()
        return VisualTimedEffect(
            drawable,
            durationHelper.getTimeBundleFromTotalPosition(startMs), startMs,
            durationHelper.getTimeBundleFromTotalPosition(endMs), endMs
        )
    }

    /** The sticker now plays from its high resolution file. */
    internal fun applyHiResGif(effectUuid: ParcelUuid) {
        // Only a sticker on the board is updated; any other UUID is ignored.
        val sticker = objectEffectsByUuid[effectUuid.uuid] as? ObjectEffect.StickerEffect ?: return
        // The copy replaces the old sticker both in the map and in the repository.
        val updated = sticker.copy(isHiRes = true)
        objectEffectsByUuid[effectUuid.uuid] = updated
        effectsRepository.updateEffect(updated)
        publishObjectEffects()
    }

    /** The ranges with the editor's video volume, as the export takes them. */
    fun syncVideoRangesAndVolume(ranges: List<VideoRecordRange>): List<VideoRecordRange> = ranges

    fun onNext(videoRanges: VideoRangeList, saveDrafts: Boolean, onActionNext: (Boolean, Draft?) -> Unit) {
        pauseVideo()
        saveEffects()
        exportHelper.prepareExport(
            preview = false,
            videoRanges = videoRanges,
            saveDrafts = saveDrafts,
            onActionNext = onActionNext,
            extras = Bundle(),
            musicEffects = effectsRepository.musicEffects,
            videoVolume = effectsRepository.originalVideoVolume.takeIf { it >= 0f } ?: 1f,
            effects = effectsRepository.effects
        )
    }

    fun getPreferredVideoSize(): Size = mediaSizeResolver.resolveSize(
        videoResolution = mediaResolutionProvider.provideOptimalEditorVideoSize(),
        aspectRatio = (aspectSettings ?: EditorAspectSettings._9_16).aspectRatio,
    )

    private val textOnVideoTypefaceProvider: TextOnVideoTypefaceProvider by inject()
    private val textRenderManager: TextRenderManager by inject()
    private val textStyles: TextStyles by inject()
    private val _textFontsData = MutableLiveData<List<TextOnVideoTypeface>>()

    /** The fonts of the text editor. */
    val textFontsData: LiveData<List<TextOnVideoTypeface>> = _textFontsData

    /** The fonts for a new text or [effect]; a text in a text style takes only the fonts that load. */
    fun loadTextFonts(effect: ObjectEffect.TextEffect?) {
        val fonts = textOnVideoTypefaceProvider.textOnVideoTypefaceResources
        val styled = effect != null && effect.appearanceParams.textStyleId != TextStyleType.None.id
        _textFontsData.value = if (styled) fonts.getTextStyleFonts().ifEmpty { fonts } else fonts
    }

    /** [text] drawn width by height in the text style of [textEffect]. */
    fun renderTextBitmapWithStyle(width: Int, height: Int, text: String, fontName: String, textEffect: ObjectEffect.TextEffect): Bitmap {
        val settings = textStyles.mapOfStyles.getValue(textEffect.appearanceParams.textStyleId).textRenderSettings
        val alignment = TextOnVideoAlignment.findByIndex(textEffect.appearanceParams.alignmentType)
        return textRenderManager.renderBitmap(text, alignment, null, settings, height, width)
    }

    fun setObjectEffectAreaSize(size: Size) {
        objectEffectAreaSize = size
    }

    fun selectEffect(effect: ObjectEffect?) {
        SdkLogger.debug(TAG, "selectEffect = ${effect?.uuid}")
    }

    fun endUpdateObjectEffectCoordinates(effect: ObjectEffect, params: ObjectEffectCoordinatesParams, saveAsTimestamp: Boolean) {
        // The when has no else, so it must list every ObjectEffect kind; a new kind needs a branch
        // here.
        val updated = when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(coordinatesParams = params)
            is ObjectEffect.StickerEffect -> effect.copy(coordinatesParams = params)
            is ObjectEffect.BlurEffect -> effect.copy(coordinatesParams = params)
            is ObjectEffect.InteractionEffect -> effect.copy(coordinatesParams = params)
        }
        objectEffectsByUuid[updated.uuid.uuid] = updated
        effectsRepository.updateEffect(updated)
        publishObjectEffects()
    }

    fun removeObjectEffect(effect: ObjectEffect, saveAsTimestamp: Boolean) {
        // Removed from the repository first, then from the board, and both the board and the flags
        // are republished.
        effectsRepository.removeEffect(effect.uuid.uuid)
        objectEffectsByUuid.remove(effect.uuid.uuid)
        publishObjectEffects()
        publishAppliedEffectsState()
    }

    fun changeTextEffect(effect: ObjectEffect.TextEffect) {
        // Replaces the text under its UUID in both the map and the repository.
        objectEffectsByUuid[effect.uuid.uuid] = effect
        effectsRepository.updateEffect(effect)
        publishObjectEffects()
    }

    /** A text over the whole video, in the middle of the picture. */
    fun putFullRangedTextEffect(bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, scale: Float) {
        // Each call makes a new UUID, so a new text never replaces an existing one.
        val uuid = ParcelUuid(UUID.randomUUID())
        val coordinates = getCenterEffectCoordinatesParams(
            effectWidth = bitmap.width,
            effectHeight = bitmap.height,
            preferredVideoSize = getPreferredVideoSize(),
            scale = scale
        )
        // Starts at 0 and lasts the whole video.
        val duration = durationHelper.totalDuration
        val effect = ObjectEffect.TextEffect(
            uuid = uuid,
            startOnTimelineMs = 0,
            effectDurationMs = duration,
            timelineIndex = 0,
            coordinatesParams = coordinates,
            appearanceParams = appearanceParams,
            bitmap = bitmap
        )
        val drawable = VideoEffectsHelper.createTextEffect(uuid.uuid, bitmap, effect.createRectParams())
        // The bitmap is saved first, overwriting any file under the same UUID.
        effectsRepository.saveTextBitmap(uuid, bitmap, overwrite = true)
        putObjectEffect(effect, drawable)
    }

    fun selectInteractionType(type: InteractionOnVideoType) {
        _interactionTypeSelected.value = Event(type)
    }

    fun findInteractionEffect(uuid: ParcelUuid?) = objectEffectsByUuid[uuid?.uuid] as? ObjectEffect.InteractionEffect

    /**
     * An interaction over the whole video, in the middle of the picture. An edited one ([previous])
     * is replaced in its place and time.
     */
    fun putInteractionEffect(bitmap: Bitmap, params: InteractionParams, previous: ObjectEffect.InteractionEffect?) {
        // The old interaction is removed first; the new one reuses its UUID, timing and position,
        // so it appears in the same place.
        previous?.let { removeObjectEffect(it, saveAsTimestamp = false) }
        val uuid = previous?.uuid ?: ParcelUuid(UUID.randomUUID())
        // The previous position is kept but resized to the new bitmap.
        val coordinates = previous?.coordinatesParams?.copy(width = bitmap.width.toFloat(), height = bitmap.height.toFloat())
            ?: getCenterEffectCoordinatesParams(
                effectWidth = bitmap.width,
                effectHeight = bitmap.height,
                preferredVideoSize = getPreferredVideoSize(),
                scale = 1f
            )
        val effect = ObjectEffect.InteractionEffect(
            uuid = uuid,
            startOnTimelineMs = previous?.startOnTimelineMs ?: 0,
            effectDurationMs = previous?.effectDurationMs ?: durationHelper.totalDuration,
            timelineIndex = 0,
            coordinatesParams = coordinates,
            bitmap = bitmap,
            params = params
        )
        // Drawn like a text, from its bitmap.
        putObjectEffect(effect, VideoEffectsHelper.createTextEffect(uuid.uuid, bitmap, effect.createRectParams()))
        // Sent after the effect is on the board, so observers can find it there.
        _interactionOnVideoJustAdded.value = Event(effect)
    }

    /** A sticker over the whole video, in the middle of the picture. */
    fun putFullRangedStickerEffect(params: StickerEffectCreationParams) {
        val uuid = ParcelUuid(UUID.randomUUID())
        // The GIF is saved under the UUID string, and the URI it returns feeds the drawable.
        val uri = effectsRepository.saveGif(uuid.toString(), params.stickerBuffer)
        val coordinates = getCenterEffectCoordinatesParams(
            effectWidth = params.width,
            effectHeight = params.height,
            preferredVideoSize = getPreferredVideoSize()
        )
        // Starts at 0, lasts the whole video, timeline index 0, created now, not yet high
        // resolution. The returned timed effect is added here.
        putStickerEffect(uuid, uri, coordinates, params.title, 0, durationHelper.totalDuration, 0, System.currentTimeMillis(), false, params.hiResUrl)
            ?.let { effectsRepository.addEffect(it) }
        publishAppliedEffectsState()
        // The high resolution load runs on the IO dispatcher, off the main thread.
        viewModelScope.launch(CoroutineDispatcherProvider.IO) { loadHiResGif(uri, params.hiResUrl, uuid) }
    }

    private fun putObjectEffect(effect: ObjectEffect, drawable: VisualEffectDrawable) {
        objectEffectsByUuid[drawable.uuid] = effect
        // Only the end is passed, set to the total duration.
        effectsRepository.addEffect(VisualTimedEffect(drawable, endTotal = durationHelper.totalDuration.toInt()))
        effectsRepository.addObjectEffect(effect)
        publishObjectEffects()
        publishAppliedEffectsState()
    }

    fun loadThumbs(params: ThumbParams, videoRanges: List<VideoRecordRange>) =
        thumbsHelper.setTimelineThumbParams(videoRanges, params, playerPositionMs.toLong())

    /**
     * Width over height: a 720 by 1280 size gives 0.5625.
     */
    fun getThumbAspect(): Float = getPreferredVideoSize().let { it.width.toFloat() / it.height }

    fun getFormattedConfig(): String = editorConfig.toString()

    fun resetWaitingState() {
        _waitingState.value = WaitingState.None
    }

    /** A draft of the list is open in the editor. */
    fun isDraftsMode(): Boolean = draftManager.isCurrentDraftInEdit()

    /**
     * True with any timed effect in the repository or any object effect it holds.
     */
    fun containsChanges(): Boolean = !effectsRepository.effects.isEmpty() || effectsRepository.containsObjectEffect()

    fun containsDraftChanges(): Boolean = containsChanges()

    /**
     * The opposite of shouldCloseDraft: data is cleared only outside drafts mode.
     */
    fun shouldClearData(): Boolean = !isDraftsMode()

    fun shouldCloseDraft(): Boolean = isDraftsMode()

    fun closeDraft(update: Boolean) = closeDraftCoroutine(update)

    /** The draft open in the editor takes the session's effects, under the given extras. */
    internal fun updateCurrentDraft(extras: Bundle) = exportHelper.updateCurrentDraft(extras)

    internal val emptyBundle get() = Bundle()

    fun clearCurrentSession() {
        // Returns at once; the clearing runs in viewModelScope.
        viewModelScope.launch { clearCurrentSessionCoroutine() }
    }

    /**
     * Checks the board map, where containsChanges asks the repository.
     */
    internal fun containEffects() = !effectsRepository.effects.isEmpty() || objectEffectsByUuid.isNotEmpty()

    internal fun resetEffects() {
        // Repository first, then the board and the undo stack, then the flags reflect the empty
        // state.
        effectsRepository.resetEffects()
        removeAllObjectEffects()
        clearEffectsHistoryStack()
        publishAppliedEffectsState()
    }

    fun clearAutoCutSession() {
        // AutoCut effects go before the rest of the session is cleared.
        effectsRepository.clearAutoCutEffects()
        clearCurrentSession()
    }

    fun onBack() = pauseVideo()

    private var playingBeforeAudioBrowser = false

    fun onAudioBrowserOpen() {
        // Remembered so onAudioBrowserClose resumes only if the video was playing.
        playingBeforeAudioBrowser = isPlaying
        pauseVideo()
    }

    /** The video plays on if it played when the audio browser opened. */
    fun onAudioBrowserClose() = if (playingBeforeAudioBrowser) playVideo() else Unit

    /**
     * Requests with an empty Bundle.
     */
    fun requestTrack(context: Context): ContentFeatureProvider.Result<TrackData>? =
        musicTrackProvider.requestContent(context, Bundle())

    fun handleTrack(hostRef: WeakReference<Fragment>, intent: Intent, block: (TrackData?) -> Unit) =
        musicTrackProvider.handleResult(hostRef, intent, block)

    /** The recommended sounds, the one played first. */
    internal val autoCutTracksStateFlow = MutableStateFlow<List<AutoCutTrackState>>(emptyList())
    /**
     * Starts as an event that asks for no scroll.
     */
    internal var scrollToStartRecommendedSounds = Event(false)
    internal var appliedRecommendedSound: AutoCutTrack? = null
    internal val downloadingStateFlow = MutableSharedFlow<DownloadState>()

    /** The tracks offered as recommended sounds; the one applied shows as done. */
    internal fun mapAutoCutMusicResult(list: List<AutoCutTrack>): List<AutoCutTrackState> = list.map {
        // Matched by id, so at most the applied track shows as done.
        val applied = it.id == appliedRecommendedSound?.id
        AutoCutTrackState(if (applied) AutoCutDownloadState.Done else AutoCutDownloadState.Default, false, it)
    }

    /** The recommended sound, now in the file, plays over the whole video. */
    internal fun applyAutoCutMusic(musicTrackId: String, musicTrackPath: File) {
        // An id not in the current list changes nothing.
        val track = autoCutTracksStateFlow.value.firstOrNull { it.autoCutTrack.id == musicTrackId }?.autoCutTrack ?: return
        appliedRecommendedSound = track
        // Rebuilt from the same tracks so the newly applied one shows as done.
        autoCutTracksStateFlow.value = mapAutoCutMusicResult(autoCutTracksStateFlow.value.map { it.autoCutTrack })
        val trackData = TrackData(
            id = runCatching { UUID.fromString(track.id) }.getOrElse { UUID.nameUUIDFromBytes(track.id.toByteArray()) },
            title = track.name,
            localUri = Uri.fromFile(musicTrackPath),
            artist = track.artistName,
            subtitle = track.subTitle,
            sourceUrl = track.trackUrl,
            coverUrl = track.trackCoverUrl,
            fromMs = track.trackStartTimeInSource,
            toMs = track.trackEndTimeInSource,
            durationMs = track.sourceTrackDuration
        )
        musicTrack = trackData
        // For a 15000 ms video and a 2000 to 32000 ms cut, the effect lasts 15000. A cut of zero
        // or negative length uses the whole video.
        val durationMs = minOf(durationHelper.totalDuration, (trackData.toMs - trackData.fromMs).takeIf { it > 0 } ?: durationHelper.totalDuration)
        // Replaces all music with one effect starting at 0 on the timeline.
        effectsRepository.musicEffects = listOf(sessionHelper.buildEditorMusicEffect(trackData, 0L, trackData.fromMs, durationMs, 0L))
        playerStateHelper.setMusicEffects(effectsRepository.musicEffects)
        publishAppliedEffectsState()
    }

    fun deleteCurrentAutoCutTrack() = autoCutMusicHelper.deleteCurrentTrack()
    fun onAutoCutTrackSelected(autoCutTrack: AutoCutTrackState) {
        _autoCutTrackName.value = autoCutTrack.autoCutTrack.name
    }
    /** The applied recommended sound becomes the session's music. */
    fun saveRecommendedSound() = sessionProvider.setMusicEffects(effectsRepository.musicEffects)
    fun discardRecommendedSound() {
        viewModelScope.launch { clearRecommendedSoundTracks() }
    }
    fun setOriginalVideoVolume(volume: Float) {
        effectsRepository.originalVideoVolume = volume
        playerStateHelper.setVideoVolume(volume)
    }
    fun setMusicTracksVolume(volume: Float) {
        // Only EditorMusicEffect entries get the new volume; others stay as they are.
        effectsRepository.musicEffects = effectsRepository.musicEffects.map { (it as? EditorMusicEffect)?.copy(volume = volume) ?: it }
        playerStateHelper.setMusicEffects(effectsRepository.musicEffects)
    }
    /** The video's volume goes back to the session's, the sound's to the one last shown. */
    fun restoreRecommendedSoundsVolume() {
        // The volumes are reset and prepared again, then the video volume goes to the player.
        effectsRepository.resetVolumes()
        effectsRepository.prepare()
        playerStateHelper.setVideoVolume(effectsRepository.originalVideoVolume)
        // The music volume comes from the value published before this reset, converted back to the
        // player's scale.
        _recommendedSoundsVolume.value?.let { setMusicTracksVolume(it.additionalVolume.asSystemAudioVolume()) }
        publishRecommendedSoundsVolume()
    }
    /** The volumes of the video's own sound and of the applied recommended sound, in percent. */
    private fun publishRecommendedSoundsVolume() {
        // An unset video volume shows as 1f. The original sound is available when any range has
        // audio, and the recommended one when an EditorMusicEffect is applied.
        _recommendedSoundsVolume.value = AdvancedAudioVolumeParams(
            originalVolume = (effectsRepository.originalVideoVolume.takeIf { it >= 0f } ?: 1f).asUserAudioVolume(),
            originalAvailable = videoRanges.any { it.containsAudio },
            additionalVolume = (appliedMusicEffect?.volume ?: 1f).asUserAudioVolume(),
            additionalAvailable = appliedMusicEffect != null
        )
    }

    /** The applied recommended sound, the session's only music effect. */
    private val appliedMusicEffect get() = effectsRepository.musicEffects.firstOrNull() as? EditorMusicEffect
    /** Its start in its source when adjusting began, which discarding brings back. */
    private var adjustStartOnSourceMs = 0L

    /** The applied track's sound wave in this many blocks over its whole source, each the block's loudest. */
    fun calculateWaveBlocks(waveBlocksNumber: Int) {
        val effect = appliedMusicEffect ?: return
        viewModelScope.launch {
            // Cached wave data is used when present; otherwise it is extracted on IO, and a null
            // result gives no amplitudes.
            val amplitudes = (effect.waveData ?: withContext(Dispatchers.IO) { musicDataExtractor.extractRawData(effect.playUri, true) })
                ?.amplitudes.orEmpty()
            // With 10 amplitudes and 4 blocks, the ranges are 0-2, 2-5, 5-7 and 7-10. Each block
            // is at least one amplitude wide, and no amplitudes give 0f for every block.
            _waveBlocks.value = List(waveBlocksNumber) { block ->
                val from = block * amplitudes.size / waveBlocksNumber
                val to = maxOf(from + 1, (block + 1) * amplitudes.size / waveBlocksNumber).coerceAtMost(amplitudes.size)
                amplitudes.subList(from, to).maxOrNull() ?: 0f
            }
        }
    }

    /** The track's whole length against the video's, for the track view. */
    fun startAutoCutAdjustSound() {
        pauseVideo()
        val effect = appliedMusicEffect ?: return
        // Saved so onAutoCutAdjustSoundDiscard can bring back this start.
        adjustStartOnSourceMs = effect.startOnSourceMs
        // The track length prefers musicTrack's duration over the effect's source length.
        _adjustTrackDurations.value = AdjustTrackDurations(musicTrack?.durationMs ?: effect.sourceDurationMs, durationHelper.totalDuration)
    }
    fun setAdjustStartPosition() {
        // 0 when no recommended sound is applied.
        _adjustTrackData.value = AdjustTrackData(appliedMusicEffect?.startOnSourceMs ?: 0L)
    }

    /** The applied track now starts at this point of its source and plays from the video's start. */
    fun recommendedSoundAdjustingPositionChange(positionMs: Long) {
        val effect = appliedMusicEffect ?: return
        setMusicStartOnSource(effect, positionMs)
        // Seeks to the effect's start on the timeline so the new cut is heard from its beginning.
        playerStateHelper.seekToPosition(effect.startOnTimelineMs.toInt())
    }
    private fun setMusicStartOnSource(effect: EditorMusicEffect, startMs: Long) {
        // Source length minus effect length, never below 0. A 60000 ms source with a 15000 ms
        // effect allows 0 to 45000, so a request for 50000 becomes 45000.
        val maxStart = ((musicTrack?.durationMs ?: effect.sourceDurationMs) - effect.effectDurationMs).coerceAtLeast(0)
        effectsRepository.musicEffects = listOf(effect.copy(startOnSourceMs = startMs.coerceIn(0, maxStart)))
        playerStateHelper.setMusicEffects(effectsRepository.musicEffects)
    }
    /**
     * Puts back the start saved in startAutoCutAdjustSound; without an applied effect it does
     * nothing.
     */
    fun onAutoCutAdjustSoundDiscard() = appliedMusicEffect?.let { setMusicStartOnSource(it, adjustStartOnSourceMs) } ?: Unit
    /** The music effect keeps its new start, in the session too. */
    fun onAutoCutAdjustSoundSave() = saveRecommendedSound()

    override fun onCleared() {
        // Coroutines in viewModelScope are cancelled by the framework anyway. The callback and the
        // thumbs thread live outside it and are released here.
        restoreJob?.cancel()
        effectsRepository.removeEffectsCallback(effectsCallback)
        thumbsHelper.stopVideoThumbsThread()
        super.onCleared()
    }

    companion object {
        private const val TAG = "EditorViewModel"
        /**
         * The same id as EffectType.COLORS; handleAppliedEffects uses it to recognise the colour
         * list.
         */
        private const val LUT_TYPE_ID = 1000

        /** No colour filter. */
        private val NORMAL_COLOR = ArEffect(0, "", "", null, null, true, LUT_TYPE_ID)

        /** The colour filters with the one chosen or restored last checked; it is the one the session keeps. */
        internal fun updateColorEffects(
            lastCheckableColors: Ref.ObjectRef<List<CheckableArEffect>?>,
            lastRestoredColor: Ref.ObjectRef<String?>,
            viewModel: EditorViewModel,
            colorsLiveData: MediatorLiveData<List<CheckableArEffect>>
        ) {
            // Set even before the list arrives, so serialization stores the choice regardless.
            viewModel.checkedColorUri = lastRestoredColor.element.orEmpty()
            // Without a list there is nothing to publish yet.
            val colors = lastCheckableColors.element ?: return
            colorsLiveData.value = colors.map {
                // An empty choice checks nothing; otherwise only entries with exactly that URI are
                // checked.
                it.copy(checked = viewModel.checkedColorUri.isNotEmpty() && it.arEffect.uri == viewModel.checkedColorUri)
            }
        }
    }
}

/** The LUT of the colour filter, for a video of the editor's size. */
internal fun createLutEffectDrawable(effect: ArEffect, viewModel: EditorViewModel): VisualEffectDrawable =
    VideoEffectsHelper.createLutEffect(Uri.parse(effect.uri).path ?: effect.uri, viewModel.getPreferredVideoSize())
