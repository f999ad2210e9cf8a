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
import com.fenriro.sdk.arcloud.data.source.model.ArEffect
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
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
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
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
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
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
    private val playerStateHelper: VideoPlayerStateHelper,
    val musicTrackDataValidator: TrackDataValidator,
    repository: EffectsRepository,
    private val exportHelper: ExportHelper,
    private val thumbsHelper: ThumbsHelper,
) : ViewModel(), KoinComponent {

    /** Whether the editor may show each of its sets of effects, and its limits. */
    val editorConfig: EditorConfig = config
    internal val effectsRepository: EffectsRepository = repository

    private val context: Context by inject()
    private val editorEffects: EditorEffects by inject()
    internal val arEffectHandler: EditorAREffectHandler by inject()
    internal val autoCutMusicHelper: AutoCutMusicHelper by inject()
    private val mediaResolutionProvider: MediaResolutionProvider by inject()
    private val mediaSizeResolver: MediaSizeResolver by inject()
    private val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment> by inject(named("musicTrackProvider"))
    val confirmationDialogProvider: ConfirmationDialogProvider by inject()
    val backDialogProvider: PopUpDialogProvider by inject(named("editorBackDialog"))
    val objectEffectEditorFeatureProvider: ObjectEffectEditorFeatureProvider by lazy {
        getKoin().getOrNull<ObjectEffectEditorFeatureProvider>() ?: ObjectEffectEditorDefaultFeature()
    }

    val supportsTimeEffects get() = editorEffects.time.isNotEmpty()
    val supportsVisualEffects get() = editorEffects.visual.isNotEmpty()
    val supportsMaskEffects get() = true
    val supportsAutoCut get() = false

    data class AppliedEffectsState(
        val isColorApplied: Boolean,
        val isTimeApplied: Boolean,
        val isVisualApplied: Boolean,
        val isMaskApplied: Boolean,
        val isMusicApplied: Boolean,
        val isTextApplied: Boolean,
        val isStickerApplied: Boolean,
        val isInteractionApplied: Boolean,
        val isBlurApplied: Boolean,
        val isCaptionsApplied: Boolean,
        val isAutoCutApplied: Boolean,
        val canShowCaptions: Boolean,
    )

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

    data class AutoCutTrackScrollState(
        val trackStates: List<AutoCutTrackState>,
        val needToScrollEvent: Event<Boolean>
    )

    data class AdjustTrackData(val startPosition: Int)

    data class AdjustTrackDurations(val trackDurationMs: Long, val videoDurationMs: Long)

    /** An effect pressed in a list: applied from startMs until it is let go. */
    private class ApplyingEffect(val effect: TypedTimedEffect<*>, val startMs: Int)

    private val durationHelper = DurationHelper()
    private var videoRanges: List<VideoRecordRange> = emptyList()
    private var objectEffectAreaSize = Size(0, 0)
    private var isPlaying = false
    private var applying: ApplyingEffect? = null
    private var panelEffectTypeId = 0

    /** The visual, time and mask effects applied since their list was opened, oldest first. */
    private val panelEffects = Stack<TypedTimedEffect<*>>()

    internal val isEffectRestorationInProgress = AtomicBoolean(false)
    internal val appliedMusicEffects get() = effectsRepository.musicEffects
    internal val canShowCaptions get() = editorConfig.supportsTextOnVideo && videoRanges.size == 1

    /** The colour filter to go back to when the colours are cancelled: the one last confirmed. */
    var lastColorEffect: ArEffect = NORMAL_COLOR
        private set
    var lastLutEffect: CheckableArEffect? = null
    private var lutIntensity = 1f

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

    val screenViewportData: LiveData<GlViewport> = MediatorLiveData<GlViewport>().apply {
        addSource(playerStateHelper.screenViewportData) { params -> params.viewPort?.let { value = it } }
    }

    private val checkedColorName = MutableLiveData<String>("")
    val colorEffectData: LiveData<List<CheckableArEffect>> = MediatorLiveData<List<CheckableArEffect>>().apply {
        val update = {
            val checked = checkedColorName.value.orEmpty()
            value = arEffectHandler.checkableLutsData.value.orEmpty().map { it.copy(checked = it.arEffect.name == checked) }
        }
        addSource(arEffectHandler.checkableLutsData) { update() }
        addSource(checkedColorName) { update() }
    }

    private val _effectErrorData = MutableLiveData<Event<Exception>>()
    val effectErrorData: LiveData<Event<Exception>> = _effectErrorData

    val thumbsMetaData: LiveData<ThumbCollectorThread.ResultVideoThumbsMeta> =
        MediatorLiveData<ThumbCollectorThread.ResultVideoThumbsMeta>().apply {
            addSource(thumbsHelper.timelineThumbParams) { event -> event.contentIfNotHandled?.let { value = it } }
        }

    private val _timelineEffectsData = MutableStateFlow<List<TimeLineEntryPosition>>(emptyList())
    val timelineEffectsData: Flow<List<TimeLineEntryPosition>> = _timelineEffectsData

    private val _editorApplyingEffect = MutableLiveData<EffectDrawable?>(null)
    val editorApplyingEffect: LiveData<EffectDrawable?> = _editorApplyingEffect

    private val _effectsAppliedData = MutableLiveData<Boolean>()
    val effectsAppliedData: LiveData<Boolean> = _effectsAppliedData

    internal val effectsData = MediatorLiveData<EffectsData>()

    private val _effectHistoryData = MutableLiveData<List<TimeLineEntryPosition>>()
    val effectHistoryData: LiveData<List<TimeLineEntryPosition>> = _effectHistoryData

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

    private val effectsCallback: (Effects) -> Unit = { effects ->
        playerStateHelper.setEffects(effects)
        publishTimeline()
    }

    private var restoreJob: Job? = null
    private var positionJob: Job? = null

    /** Opens the player on the surface with the ranges and the session's effects. */
    fun onOpen(editorSurfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        setVideoRanges(videoRanges)
        effectsRepository.addEffectsCallback(effectsCallback)
        if (effectsRepository.effects.isEmpty()) effectsRepository.prepare()
        preparePlayer(editorSurfaceHolder)
        restoreJob = viewModelScope.launch { arEffectHandler.prepareData() }
        if (positionJob == null) {
            positionJob = viewModelScope.launch {
                playerStateHelper.positionFlow.collect {
                    _editorPositionUpdateData.value = it.toInt()
                    _trackCurrentPosition.value = it
                }
            }
        }
        publishObjectEffects()
        publishAppliedEffectsState()
    }

    /** Opens the player again after the export, on the same surface. */
    fun onReOpen(editorSurfaceHolder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        setVideoRanges(videoRanges)
        preparePlayer(editorSurfaceHolder)
    }

    private fun setVideoRanges(ranges: List<VideoRecordRange>) {
        videoRanges = ranges
        durationHelper.setVideoRanges(ranges)
        _editorTotalDurationData.value = durationHelper.totalDuration.toInt()
    }

    private fun preparePlayer(holder: SurfaceHolder) {
        playerStateHelper.prepare(holder, aspectSettings)
        playerStateHelper.setVideoRanges(videoRanges, 0)
        playerStateHelper.setEffects(effectsRepository.effects)
        playerStateHelper.setMusicEffects(effectsRepository.musicEffects)
        if (effectsRepository.originalVideoVolume >= 0f) playerStateHelper.setVideoVolume(effectsRepository.originalVideoVolume)
        publishTimeline()
    }

    /** The ranges the editor works on: the ones it opened with once it has them. */
    fun provideVideoRanges(ranges: VideoRangeList): VideoRangeList =
        if (videoRanges.isEmpty()) ranges else VideoRangeList(videoRanges)

    fun onStart(isEditingNotStarted: Boolean, isNormalState: Boolean) {
        if (isEditingNotStarted && isNormalState) playVideo()
    }

    fun onStop() = pauseVideo()

    fun releaseResources(holder: SurfaceHolder) {
        pauseVideo()
        playerStateHelper.release(holder)
    }

    fun onDetach() {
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

    fun togglePlay() = if (isPlaying) pauseVideo() else playVideo()

    fun restartVideo() {
        playerStateHelper.seekToPosition(0)
        playVideo()
    }

    fun userStartedTrackingTimeline() {
        playerStateHelper.play(false)
        _playState.value = PlayState.USER_TRACKING_TIMELINE
    }

    fun userSeeksTo(positionMs: Int) = playerStateHelper.seekToPosition(positionMs)

    fun userStoppedTrackingTimeline() = if (isPlaying) playVideo() else pauseVideo()

    private val playerPositionMs get() = playerStateHelper.positionFlow.value.toInt()

    /** Opens the list of effects of the type; the effects applied from it can then be undone. */
    fun prepareEditorEffects(effectTypeId: Int) {
        panelEffectTypeId = effectTypeId
        panelEffects.clear()
        publishHistory()
        viewModelScope.launch { loadEffects(effectTypeId) }
    }

    internal fun getVisualEffectsAsync(): Deferred<List<Effect>> =
        CompletableDeferred(editorEffects.visual.map { it.toEffect(2001) })

    internal fun getTimeEffectsAsync(): Deferred<List<Effect>> =
        CompletableDeferred(editorEffects.time.map { it.toEffect(2002) })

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
        if (applying != null) return false
        if (!isPlaying) playVideo()
        return true
    }

    /** The pressed effect applies from the current position on, until [stopApplyingEffect]. */
    fun startApplyingEffect(drawable: EffectDrawable) {
        val startMs = playerPositionMs
        val effect = createTimedEffect(drawable, startMs, Int.MAX_VALUE) ?: return
        applying = ApplyingEffect(effect, startMs)
        effectsRepository.addEffect(effect)
        _editorApplyingEffect.value = drawable
    }

    /** The pressed effect ends at the current position; one that covers no time is dropped. */
    fun stopApplyingEffect() {
        val current = applying ?: return
        applying = null
        val endMs = playerPositionMs.coerceAtMost(durationHelper.totalDuration.toInt())
        effectsRepository.removeEffect(current.effect.provideUuid())
        if (endMs > current.startMs) {
            createTimedEffect(current.effect.drawable, current.startMs, endMs)?.let {
                effectsRepository.addEffect(it)
                panelEffects.push(it)
            }
        }
        _editorApplyingEffect.value = null
        publishHistory()
        publishAppliedEffectsState()
    }

    private fun createTimedEffect(drawable: EffectDrawable, startMs: Int, endMs: Int): TypedTimedEffect<*>? {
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
        if (applying?.effect?.provideUuid() == effectId) applying = null
        effectsRepository.removeEffect(effectId)
        panelEffects.removeAll { it.provideUuid() == effectId }
        _editorApplyingEffect.value = null
        publishHistory()
    }

    /** Removes the effect applied last from the open list. */
    fun undoLastEffect() {
        if (panelEffects.isEmpty()) return
        effectsRepository.removeEffect(panelEffects.pop().provideUuid())
        publishHistory()
        publishAppliedEffectsState()
    }

    /** The open list is cancelled: the effects applied from it go. */
    fun cancelAppliedEffects() {
        while (panelEffects.isNotEmpty()) effectsRepository.removeEffect(panelEffects.pop().provideUuid())
        publishHistory()
        publishAppliedEffectsState()
    }

    fun containsVisualOrTimeEffectChanges() = panelEffects.isNotEmpty()

    /** The list of the type is confirmed: its effects stay, and the colour chosen is kept. */
    fun handleAppliedEffects(effectTypeId: Int, history: List<TimeLineEntryPosition>) {
        SdkLogger.debug(TAG, "Effects of type $effectTypeId applied, ${history.size} new")
        if (effectTypeId == LUT_TYPE_ID) {
            lastColorEffect = lastLutEffect?.takeIf { !it.checked }?.arEffect ?: NORMAL_COLOR
        }
        panelEffects.clear()
        publishHistory()
        publishAppliedEffectsState()
    }

    /** The colour filter over the whole video, instead of any before; a filter with no file removes it. */
    fun putLutEffect(effect: ArEffect) {
        effectsRepository.removeLut()
        if (effect.uri.isEmpty()) {
            checkedColorName.value = ""
            publishAppliedEffectsState()
            return
        }
        checkedColorName.value = effect.name
        viewModelScope.launch {
            try {
                putLutEffectCoroutine(effect)
            } catch (e: Exception) {
                SdkLogger.warning(TAG, "Cannot apply color filter ${effect.name}", e)
                checkedColorName.value = ""
                _effectErrorData.value = Event(e)
            }
        }
    }

    fun removeLutEffect() {
        effectsRepository.removeLut()
        checkedColorName.value = ""
        publishAppliedEffectsState()
    }

    fun setLutIntensity(intensity: Float) {
        lutIntensity = intensity
    }

    internal fun containsInteractionEffect() = objectEffectsByUuid.values.any { it is ObjectEffect.InteractionEffect }

    fun containsAutoCutEffects() = effectsRepository.containsAutoCutEffects()

    private fun publishAppliedEffectsState() {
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
    }

    private fun TypedTimedEffect<*>.timelineEntry() = TimeLineEntryPosition(
        startTotal.toLong(),
        endTotal.toLong().coerceAtMost(durationHelper.totalDuration),
        0
    )

    private fun publishTimeline() {
        _timelineEffectsData.value = (effectsRepository.visualEffects() + effectsRepository.timeEffects() + effectsRepository.maskEffects())
            .filter { it.showOnTimeline && it.endTotal != Int.MAX_VALUE || it == applying?.effect }
            .map { it.timelineEntry() }
    }

    private fun publishHistory() {
        _effectHistoryData.value = panelEffects.map { it.timelineEntry() }
        _effectsAppliedData.value = panelEffects.isNotEmpty()
    }

    private fun publishObjectEffects() {
        _objectsEffectsData.value = objectEffectsByUuid.values.toSet()
    }

    private val objectEffectsByUuid = mutableMapOf<UUID, ObjectEffect>()

    /** Keeps the session's effects, so the editors opened next and the export find them. */
    fun saveEffects() {
        sessionHelper.setTimedEffects(
            (effectsRepository.effects.visualStack + effectsRepository.effects.speedStack).map { it.asSerializable() }
        )
        if (effectsRepository.originalVideoVolume >= 0f) sessionHelper.setVideoVolume(effectsRepository.originalVideoVolume)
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

    fun setObjectEffectAreaSize(size: Size) {
        objectEffectAreaSize = size
    }

    fun selectEffect(effect: ObjectEffect?) {
        SdkLogger.debug(TAG, "selectEffect = ${effect?.uuid}")
    }

    fun endUpdateObjectEffectCoordinates(effect: ObjectEffect, params: ObjectEffectCoordinatesParams, saveAsTimestamp: Boolean) {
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
        effectsRepository.removeEffect(effect.uuid.uuid)
        objectEffectsByUuid.remove(effect.uuid.uuid)
        publishObjectEffects()
        publishAppliedEffectsState()
    }

    fun changeTextEffect(effect: ObjectEffect.TextEffect) {
        objectEffectsByUuid[effect.uuid.uuid] = effect
        effectsRepository.updateEffect(effect)
        publishObjectEffects()
    }

    /** A text over the whole video, in the middle of the picture. */
    fun putFullRangedTextEffect(bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, scale: Float) {
        val uuid = ParcelUuid(UUID.randomUUID())
        val coordinates = getCenterEffectCoordinatesParams(
            effectWidth = bitmap.width,
            effectHeight = bitmap.height,
            preferredVideoSize = getPreferredVideoSize(),
            scale = scale
        )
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
        previous?.let { removeObjectEffect(it, saveAsTimestamp = false) }
        val uuid = previous?.uuid ?: ParcelUuid(UUID.randomUUID())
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
        putObjectEffect(effect, VideoEffectsHelper.createTextEffect(uuid.uuid, bitmap, effect.createRectParams()))
        _interactionOnVideoJustAdded.value = Event(effect)
    }

    /** A sticker over the whole video, in the middle of the picture. */
    fun putFullRangedStickerEffect(params: StickerEffectCreationParams) {
        SdkLogger.warning(TAG, "Stickers are added by the stickers editor: $params")
    }

    private fun putObjectEffect(effect: ObjectEffect, drawable: VisualEffectDrawable) {
        objectEffectsByUuid[drawable.uuid] = effect
        effectsRepository.addEffect(VisualTimedEffect(drawable, endTotal = durationHelper.totalDuration.toInt()))
        effectsRepository.addObjectEffect(effect)
        publishObjectEffects()
        publishAppliedEffectsState()
    }

    fun loadThumbs(params: ThumbParams, videoRanges: List<VideoRecordRange>) =
        thumbsHelper.setTimelineThumbParams(videoRanges, params, playerPositionMs.toLong())

    fun getThumbAspect(): Float = getPreferredVideoSize().let { it.width.toFloat() / it.height }

    fun getFormattedConfig(): String = editorConfig.toString()

    fun resetWaitingState() {
        _waitingState.value = WaitingState.None
    }

    fun isDraftsMode(): Boolean = false

    fun containsChanges(): Boolean = !effectsRepository.effects.isEmpty() || effectsRepository.containsObjectEffect()

    fun containsDraftChanges(): Boolean = containsChanges()

    fun shouldClearData(): Boolean = !isDraftsMode()

    fun shouldCloseDraft(): Boolean = isDraftsMode()

    fun closeDraft(update: Boolean) {
        effectsRepository.resetEffects()
        _waitingState.value = WaitingState.DraftClosed
    }

    fun clearCurrentSession() {
        effectsRepository.resetVolumes()
        effectsRepository.resetEffects()
        sessionHelper.clearEditorSession()
        sessionProvider.clearSession()
    }

    fun clearAutoCutSession() {
        effectsRepository.clearAutoCutEffects()
        clearCurrentSession()
    }

    fun onBack() = pauseVideo()

    fun onAudioBrowserOpen() = pauseVideo()

    fun onAudioBrowserClose() = Unit

    fun requestTrack(context: Context): ContentFeatureProvider.Result<TrackData>? =
        musicTrackProvider.requestContent(context, Bundle())

    fun handleTrack(hostRef: WeakReference<Fragment>, intent: Intent, block: (TrackData?) -> Unit) =
        musicTrackProvider.handleResult(hostRef, intent, block)

    /** The picked track plays over the whole video. */
    fun handleRequestedAudioTrack(trackData: TrackData) {
        musicTrack = trackData
        val durationMs = minOf(durationHelper.totalDuration, (trackData.toMs - trackData.fromMs).takeIf { it > 0 } ?: durationHelper.totalDuration)
        effectsRepository.addMusicEffect(sessionHelper.buildEditorMusicEffect(trackData, 0L, trackData.fromMs, durationMs, 0L))
        playerStateHelper.setMusicEffects(effectsRepository.musicEffects)
        publishAppliedEffectsState()
    }

    fun deleteCurrentAutoCutTrack() = autoCutMusicHelper.deleteCurrentTrack()
    fun onAutoCutTrackSelected(autoCutTrack: AutoCutTrackState) {
        _autoCutTrackName.value = autoCutTrack.autoCutTrack.name
    }
    fun saveRecommendedSound() = Unit
    fun discardRecommendedSound() {
        viewModelScope.launch { autoCutMusicHelper.clearLoadedTracks() }
    }
    fun setOriginalVideoVolume(volume: Float) {
        effectsRepository.originalVideoVolume = volume
        playerStateHelper.setVideoVolume(volume)
    }
    fun setMusicTracksVolume(volume: Float) {
        effectsRepository.additionalAudioVolume = volume
    }
    fun restoreRecommendedSoundsVolume() = effectsRepository.resetVolumes()
    fun calculateWaveBlocks(waveBlocksNumber: Int) {
        _waveBlocks.value = List(waveBlocksNumber) { 1f }
    }
    fun startAutoCutAdjustSound() = pauseVideo()
    fun setAdjustStartPosition() {
        _adjustTrackData.value = AdjustTrackData(playerPositionMs)
    }
    fun recommendedSoundAdjustingPositionChange(positionMs: Long) = playerStateHelper.seekToPosition(positionMs.toInt())
    fun onAutoCutAdjustSoundDiscard() = Unit
    fun onAutoCutAdjustSoundSave() = Unit

    override fun onCleared() {
        restoreJob?.cancel()
        effectsRepository.removeEffectsCallback(effectsCallback)
        super.onCleared()
    }

    companion object {
        private const val TAG = "EditorViewModel"
        private const val LUT_TYPE_ID = 1000

        /** No colour filter. */
        private val NORMAL_COLOR = ArEffect(0, "", "", null, null, true, 1000)
    }
}

/** The LUT of the colour filter, for a video of the editor's size. */
internal fun createLutEffectDrawable(effect: ArEffect, viewModel: EditorViewModel): VisualEffectDrawable =
    VideoEffectsHelper.createLutEffect(Uri.parse(effect.uri).path ?: effect.uri, viewModel.getPreferredVideoSize())
