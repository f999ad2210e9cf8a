package com.fenriro.sdk.veui.ui

import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.EffectsRepository
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * What the blur and the text/sticker editors share: the player and its thumbnails, the
 * timelines, and their effects (the [editedEffects]), moved in time and on the video, removed,
 * and kept or put back on leaving.
 */
internal abstract class TimelineEffectEditorViewModel(
    protected val effectsManager: EffectsManager,
    protected val timelineManager: TimelineManager,
    protected val playerStateHelper: VideoPlayerStateHelper,
    private val thumbsHelper: ThumbsHelper,
    val timelineDurationFormatter: DurationFormatter,
    mediaResolutionProvider: MediaResolutionProvider,
    mediaSizeResolver: MediaSizeResolver,
) : ViewModel(), KoinComponent {

    companion object {
        private const val MAX_TIMELINE_COUNT = 5
        private const val MAX_VISIBLE_TIMELINE_COUNT = 3
    }

    abstract val objectEditorConfig: EditorConfig

    /** The effects this editor edits, as they stand. */
    protected abstract val editedEffects: List<ObjectEffect>

    /** The effect selected when the editor opens, if any. */
    protected abstract val initialSelectedEffectUuid: ParcelUuid?

    private val preferredVideoSize: Size = mediaSizeResolver.resolveSize(
        mediaResolutionProvider.provideOptimalEditorVideoSize(),
        EditorAspectSettings._9_16.aspectRatio
    )

    /** The effects when the editor opened, restored by [discardChanges]. */
    private var initialEffects: List<ObjectEffect> = emptyList()
    private var timelineCount = 1

    private val _addEffectActionAvailable = MutableLiveData(true)
    val addEffectActionAvailable: LiveData<Boolean> = _addEffectActionAvailable

    protected val _effectError = MutableLiveData<Event<EffectError>?>()
    val effectError: LiveData<Event<EffectError>?> = _effectError

    val playState: LiveData<Boolean> = playerStateHelper.playingData
    private val _playerPositionMsData = MutableLiveData<Long>()
    val playerPositionMsData: LiveData<Long> = _playerPositionMsData
    val screenViewportData: LiveData<GlViewport?> = Transformations.map(playerStateHelper.screenViewportData) { it.viewPort }
    val thumbsMetaData = Transformations.map(thumbsHelper.timelineThumbParams) { it.peekContent() }
    val indexedThumbBitmapFlow = thumbsHelper.timelineThumbsData

    protected val playerPositionMs: Long
        get() = playerStateHelper.positionFlow.value

    init {
        viewModelScope.launch { playerStateHelper.positionFlow.collect { _playerPositionMsData.value = it } }
    }

    /**
     * Shows the video on holder, lays the clips and effects of the session (as the editor that
     * opened this one saved them) on the timelines, and takes the effects as they stand as the
     * ones to keep.
     */
    open fun prepare(holder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        playerStateHelper.prepare(holder, null)
        playerStateHelper.setVideoRanges(videoRanges, playerPositionMs.toInt())
        val restoredEffects = timelineManager.prepare(get<EditorSessionHelper>().getSessionV2(), preferredVideoSize, false, playerPositionMs)
        viewModelScope.launch {
            effectsManager.prepareHeavyEffects(restoredEffects, preferredVideoSize)
            initialEffects = editedEffects
            timelineCount = maxOf(1, (initialEffects.maxOfOrNull { it.timelineIndex } ?: 0) + 1)
            effectsManager.selectEffect(initialEffects.firstOrNull { it.uuid == initialSelectedEffectUuid })
            publishEffects()
        }
    }

    fun availableToAddEffect(): Boolean = _addEffectActionAvailable.value == true

    /** An effect was added on the timeline at timelineIndex, which is shown from now on. */
    protected fun publishAddedEffect(timelineIndex: Int) {
        timelineCount = maxOf(timelineCount, timelineIndex + 1)
        publishEffects()
    }

    /** An effect moved or resized on the timeline; one shorter than the minimum is refused. */
    fun updateEffect(effect: ObjectEffect) {
        if (effect.effectDurationMs < objectEditorConfig.objectEffectMinDurationMs) {
            _effectError.value = Event(EffectError.InvalidDurationError)
        } else {
            effectsManager.updateEffect(effect, highlight = false, immediately = true)
        }
        publishEffects()
    }

    fun updateEffectCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        effectsManager.updateEffectCoordinates(effect, coordinatesParams)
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

    fun containsChanges(): Boolean = editedEffects.sortedBy { it.uuid.toString() } != initialEffects.sortedBy { it.uuid.toString() }

    /** Puts back the effects as they were when the editor opened, then [onDiscarded]. */
    fun discardChanges(onDiscarded: () -> Unit = {}) {
        val initialUuids = initialEffects.map { it.uuid }.toSet()
        editedEffects.filter { it.uuid !in initialUuids }.forEach { effectsManager.removeEffect(it) }
        initialEffects.forEach { initial ->
            val current = editedEffects.firstOrNull { it.uuid == initial.uuid }
            if (current == null) effectsManager.setEffect(initial) else if (current != initial) {
                effectsManager.updateEffect(initial, highlight = false, immediately = true)
            }
        }
        effectsManager.selectEffect(null)
        publishEffects()
        onDiscarded()
    }

    /**
     * Keeps the effects: they go into the session, as they stand, and the editor under this one
     * takes them back from it when it opens again.
     */
    fun saveEffects() {
        effectsManager.selectEffect(null)
        effectsManager.notifyContent(effectsManager.getEffects(true), immediately = true)
        get<EffectsRepository>().resetEffects()
        initialEffects = editedEffects
    }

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

    /** Hands the effects on to the editor's list. */
    protected abstract fun publishEffects()
}
