package com.fenriro.sdk.veui.ui.blur

import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.blur.BlurEffectTimelineEditorAction
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.TimelineEffectEditorAction
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The blur editor: adds circle and square blur regions at the player's position, moves them in
 * time and on the video, removes them, and keeps or drops the changes on leaving.
 */
internal class BlurEffectEditorViewModel(
    private val effectsManager: EffectsManager,
    private val timelineManager: TimelineManager,
    private val playerStateHelper: VideoPlayerStateHelper,
    private val thumbsHelper: ThumbsHelper,
    val timelineDurationFormatter: DurationFormatter,
    mediaResolutionProvider: MediaResolutionProvider,
    mediaSizeResolver: MediaSizeResolver,
) : ViewModel(), KoinComponent {

    companion object {
        /** The engine's pixelation effect, which draws every blur region. */
        private val PIXELATION = Effect("Pixelation", 2010)
        private const val MAX_TIMELINE_COUNT = 5
        private const val MAX_VISIBLE_TIMELINE_COUNT = 3
    }

    val availableActions: List<TimelineEffectEditorAction> = listOf(
        BlurEffectTimelineEditorAction.AddCircle(),
        BlurEffectTimelineEditorAction.AddSquare(),
        BlurEffectTimelineEditorAction.Delete()
    )

    val objectEditorConfig: EditorConfig = get()

    /** A blur region is at least this long. */
    val minEffectDurationMs: Long = objectEditorConfig.objectEffectMinDurationMs

    private val preferredVideoSize: Size = mediaSizeResolver.resolveSize(
        mediaResolutionProvider.provideOptimalEditorVideoSize(),
        EditorAspectSettings._9_16.aspectRatio
    )

    /** The blur regions when the editor opened, restored by [discardChanges]. */
    private var initialEffects: List<ObjectEffect.BlurEffect> = emptyList()
    private var initialSelectedEffectUuid: ParcelUuid? = null
    private var timelineCount = 1

    private val _effectListData = MutableLiveData<List<ObjectEffect>>()
    val effectListData: LiveData<List<ObjectEffect>> = _effectListData

    val selectedEffect: LiveData<ObjectEffect?> = Transformations.map(effectsManager.selectedEffectData) { it as? ObjectEffect.BlurEffect }

    private val _addEffectActionAvailable = MutableLiveData(true)
    val addEffectActionAvailable: LiveData<Boolean> = _addEffectActionAvailable

    private val _effectError = MutableLiveData<Event<EffectError>?>()
    val effectError: LiveData<Event<EffectError>?> = _effectError

    private val _backPressedData = MutableLiveData<Event<Unit>?>()
    val backPressedData: LiveData<Event<Unit>?> = _backPressedData

    val playState: LiveData<Boolean> = playerStateHelper.playingData
    private val _playerPositionMsData = MutableLiveData<Long>()
    val playerPositionMsData: LiveData<Long> = _playerPositionMsData
    val screenViewportData: LiveData<GlViewport?> = Transformations.map(playerStateHelper.screenViewportData) { it.viewPort }
    val thumbsMetaData = Transformations.map(thumbsHelper.timelineThumbParams) { it.peekContent() }
    val indexedThumbBitmapFlow = thumbsHelper.timelineThumbsData

    private val blurEffects: List<ObjectEffect.BlurEffect>
        get() = effectsManager.getEffects(true).filterIsInstance<ObjectEffect.BlurEffect>()

    private val playerPositionMs: Long
        get() = playerStateHelper.positionFlow.value

    init {
        viewModelScope.launch { playerStateHelper.positionFlow.collect { _playerPositionMsData.value = it } }
    }

    fun setInitialSelectedEffect(uuid: ParcelUuid?) {
        initialSelectedEffectUuid = uuid
    }

    /** Shows the video on holder and takes the blur regions as they stand as the ones to keep. */
    fun prepare(holder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        playerStateHelper.prepare(holder, null)
        playerStateHelper.setVideoRanges(videoRanges, playerPositionMs.toInt())
        initialEffects = blurEffects
        timelineCount = maxOf(1, (initialEffects.maxOfOrNull { it.timelineIndex } ?: 0) + 1)
        effectsManager.selectEffect(initialEffects.firstOrNull { it.uuid == initialSelectedEffectUuid })
        publishEffects()
    }

    fun availableToAddEffect(): Boolean = _addEffectActionAvailable.value == true

    /** A region of shape at the player's position, on the first timeline with room. */
    fun addBlurEffect(shape: ObjectEffect.BlurEffect.ShapeType) {
        playerStateHelper.play(false)
        val params = timelineManager.createPlayRangeParams(PIXELATION, playerPositionMs, null, null)
        if (params == null || params.endPlaybackPositionMs - params.startPlaybackPositionMs < minEffectDurationMs) {
            _effectError.value = Event(EffectError.NoSpaceError)
            return
        }
        effectsManager.addPixelation(shape, params, preferredVideoSize)
        timelineCount = maxOf(timelineCount, params.timelineIndex + 1)
        publishEffects()
    }

    /** A region moved or resized on the timeline; one shorter than the minimum is refused. */
    fun updateEffect(effect: ObjectEffect) {
        if (effect.effectDurationMs < minEffectDurationMs) {
            _effectError.value = Event(EffectError.InvalidDurationError)
        } else {
            effectsManager.updateEffect(effect, highlight = false, immediately = true)
        }
        publishEffects()
    }

    fun updateEffectCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        effectsManager.updateEffectCoordinates(effect, coordinatesParams)
    }

    /** The end of a move on the video: the region keeps its last coordinates. */
    fun updateCaptionsCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        updateEffectCoordinates(effect, coordinatesParams)
        publishEffects()
    }

    fun deleteSelectedEffect() {
        effectsManager.removeSelectedEffect()
        publishEffects()
    }

    fun changeEffectSelection(effect: ObjectEffect?) {
        effectsManager.changeSelection(effect)
    }

    fun selectEffect(effect: ObjectEffect) {
        effectsManager.selectEffect(effect)
    }

    fun removeEffectSelection() {
        effectsManager.selectEffect(null)
    }

    fun containsChanges(): Boolean = blurEffects.sortedBy { it.uuid.toString() } != initialEffects.sortedBy { it.uuid.toString() }

    /** Puts back the regions as they were when the editor opened. */
    fun discardChanges() {
        val initialUuids = initialEffects.map { it.uuid }.toSet()
        blurEffects.filter { it.uuid !in initialUuids }.forEach { effectsManager.removeEffect(it) }
        initialEffects.forEach { initial ->
            val current = blurEffects.firstOrNull { it.uuid == initial.uuid }
            if (current == null) effectsManager.setEffect(initial) else if (current != initial) {
                effectsManager.updateEffect(initial, highlight = false, immediately = true)
            }
        }
        effectsManager.selectEffect(null)
        publishEffects()
    }

    /** Keeps the regions: they go into the session. */
    fun saveEffects() {
        effectsManager.selectEffect(null)
        effectsManager.saveChanges()
        initialEffects = blurEffects
    }

    fun handleOnBackPressed() {
        playerStateHelper.play(false)
        _backPressedData.value = Event(Unit)
    }

    fun getConfirmationDialogProvider(): ConfirmationDialogProvider = get()

    fun changePlayState() = playerStateHelper.togglePlay()

    fun stop() = playerStateHelper.play(false)

    fun setVideoPosition(positionMs: Int, pauseVideo: Boolean, fromUser: Boolean) {
        if (fromUser) playerStateHelper.setTimelinePosition(positionMs.toLong(), pauseVideo)
        thumbsHelper.loadTimelineThumbnails(timelineManager.videoRecords, positionMs.toLong())
    }

    fun requestThumbs(thumbParams: ThumbParams, videoRanges: List<VideoRecordRange>) {
        thumbsHelper.setTimelineThumbParams(videoRanges, thumbParams, playerPositionMs)
    }

    fun provideThumbAspect(): Float = preferredVideoSize.width.toFloat() / preferredVideoSize.height

    fun getPreferredVideoSize(): Size = preferredVideoSize

    fun setObjectEffectAreaSize(size: Size) = Unit

    fun getTimelineCount(): Int = timelineCount

    fun getMaxVisibleTimelineCount(): Int = MAX_VISIBLE_TIMELINE_COUNT

    /** One more timeline, up to the most the editor shows. */
    fun incrementTimelineCount(topIncrement: Boolean) {
        timelineCount = minOf(timelineCount + 1, MAX_TIMELINE_COUNT)
        publishEffects()
    }

    fun onTimelineActionStarted() {
        playerStateHelper.play(false)
    }

    fun clearPlayerSurfaceHolder(holder: SurfaceHolder) {
        playerStateHelper.release(holder)
    }

    fun release() {
        thumbsHelper.stopVideoThumbsThread()
    }

    private fun publishEffects() {
        _effectListData.value = effectsManager.getEffects(true).filterIsInstance<ObjectEffect>()
    }
}
