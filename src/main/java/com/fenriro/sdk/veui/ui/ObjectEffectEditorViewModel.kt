package com.fenriro.sdk.veui.ui

import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.render.text.TextStyleGroup
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.`object`.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * The text and sticker editor: places texts and stickers at the player's position, moves them in
 * time and on the video, removes them, and keeps or drops the changes on leaving.
 */
internal class ObjectEffectEditorViewModel(
    private val effectsManager: EffectsManager,
    private val timelineManager: TimelineManager,
    private val playerStateHelper: VideoPlayerStateHelper,
    private val thumbsHelper: ThumbsHelper,
    private val editorConfig: EditorConfig,
    val timelineDurationFormatter: DurationFormatter,
    mediaResolutionProvider: MediaResolutionProvider,
    mediaSizeResolver: MediaSizeResolver,
) : ViewModel(), KoinComponent {

    /** The effect opened for editing, if any, and the kind of effects the editor shows. */
    data class ObjectEffectData(val effectUuid: ParcelUuid?, val effectType: Class<out ObjectEffect>)

    companion object {
        private val TEXT = Effect("Text", 2009)
        private val STICKER = Effect("Sticker", 2008)
        private const val MAX_TIMELINE_COUNT = 5
        private const val MAX_VISIBLE_TIMELINE_COUNT = 3
    }

    val objectEditorConfig: EditorConfig
        get() = editorConfig

    /** A text or sticker is at least this long. */
    private val minEffectDurationMs: Long = editorConfig.objectEffectMinDurationMs

    /**
     * Captions are made from the video's speech by the captions process, which is not in this
     * build: the editor offers none of its own.
     */
    val supportsCaptionsProcessing: Boolean = false

    private val preferredVideoSize: Size = mediaSizeResolver.resolveSize(
        mediaResolutionProvider.provideOptimalEditorVideoSize(),
        EditorAspectSettings._9_16.aspectRatio
    )

    private var initEffectData: ObjectEffectData? = null
    private var isCaptions = false
    private var initialEffects: List<ObjectEffect> = emptyList()
    private var timelineCount = 1

    /** Follows the editor's effects, some of which arrive later from the main thread. */
    private val _effectListData = MediatorLiveData<List<ObjectEffect>>().apply {
        addSource(effectsManager.contentData) { content -> value = content?.timelineEffects.orEmpty().textsAndStickers() }
    }
    val effectListData: LiveData<List<ObjectEffect>> = _effectListData

    val selectedEffect: LiveData<ObjectEffect?> = Transformations.map(effectsManager.selectedEffectData) { it as? ObjectEffect }

    private val _addEffectActionAvailable = MutableLiveData(true)
    val addEffectActionAvailable: LiveData<Boolean> = _addEffectActionAvailable

    private val _initialObjectEditorFlowAction = MutableLiveData<Event<Unit>?>()

    /** Once, when the editor opens to add an effect rather than to edit one. */
    val initialObjectEditorFlowAction: LiveData<Event<Unit>?> = _initialObjectEditorFlowAction

    private val _captionsData = MutableLiveData<List<ObjectEffect.TextEffect>>(emptyList())

    /** The captions, in time order, for the captions sheet. */
    val captionsData: LiveData<List<ObjectEffect.TextEffect>> = _captionsData

    private val textStyles: TextStyles = get()
    private val _textStyleGroupList = MutableLiveData<List<CheckableData<TextStyleGroup>>>()
    val textStyleGroupList: LiveData<List<CheckableData<TextStyleGroup>>> = _textStyleGroupList
    private val _textStyleList = MutableLiveData<List<CheckableData<TextStyleType>>>()
    val textStyleList: LiveData<List<CheckableData<TextStyleType>>> = _textStyleList
    private var selectedTextStyleId = TextStyleType.None.id

    /** The text as it was when its style sheet opened: closing the sheet puts it back. */
    var previousTextEffect: ObjectEffect.TextEffect? = null
        private set

    private val _effectError = MutableLiveData<Event<EffectError>?>()
    val effectError: LiveData<Event<EffectError>?> = _effectError

    val playState: LiveData<Boolean> = playerStateHelper.playingData
    private val _playerPositionMsData = MutableLiveData<Long>()
    val playerPositionMsData: LiveData<Long> = _playerPositionMsData
    val screenViewportData: LiveData<GlViewport?> = Transformations.map(playerStateHelper.screenViewportData) { it.viewPort }
    val thumbsMetaData = Transformations.map(thumbsHelper.timelineThumbParams) { it.peekContent() }
    val indexedThumbBitmapFlow = thumbsHelper.timelineThumbsData

    val confirmationDialogProvider: ConfirmationDialogProvider
        get() = get()

    private val objectEffects: List<ObjectEffect>
        get() = effectsManager.getEffects(true).textsAndStickers()

    private fun List<TimedEffect>.textsAndStickers(): List<ObjectEffect> =
        filter { it is ObjectEffect.TextEffect || it is ObjectEffect.StickerEffect }.map { it as ObjectEffect }

    private val playerPositionMs: Long
        get() = playerStateHelper.positionFlow.value

    init {
        viewModelScope.launch { playerStateHelper.positionFlow.collect { _playerPositionMsData.value = it } }
    }

    fun setInitEffectData(data: ObjectEffectData) {
        initEffectData = data
    }

    fun setCaptions(captions: Boolean) {
        isCaptions = captions
    }

    fun getEditorConfig() = editorConfig

    fun getMinEffectDurationMs() = minEffectDurationMs

    /** Add buttons for the editor's kind of effect, then the edit buttons. */
    fun getAvailableActions(effectType: Class<out ObjectEffect>): List<ObjectEffectTimelineEditorAction> =
        if (effectType == ObjectEffect.StickerEffect::class.java) {
            listOf(ObjectEffectTimelineEditorAction.AddSticker(), ObjectEffectTimelineEditorAction.Delete())
        } else {
            listOf(
                ObjectEffectTimelineEditorAction.AddText(),
                ObjectEffectTimelineEditorAction.Edit(),
                ObjectEffectTimelineEditorAction.Style(),
                ObjectEffectTimelineEditorAction.Delete()
            )
        }

    /** The effects of one kind, for its timeline. */
    fun getEffectListDataForType(effectType: Class<out ObjectEffect>): LiveData<List<ObjectEffect>> =
        Transformations.map(effectListData) { list -> list.filter { effectType.isInstance(it) } }

    /** Shows the video on holder and takes the texts and stickers as they stand as the ones to keep. */
    fun prepare(holder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        playerStateHelper.prepare(holder, null)
        playerStateHelper.setVideoRanges(videoRanges, playerPositionMs.toInt())
        initialEffects = objectEffects
        timelineCount = maxOf(1, (initialEffects.maxOfOrNull { it.timelineIndex } ?: 0) + 1)
        effectsManager.selectEffect(initialEffects.firstOrNull { it.uuid == initEffectData?.effectUuid })
        publishEffects()
        if (initEffectData?.effectUuid == null) _initialObjectEditorFlowAction.postValue(Event(Unit))
    }

    fun availableToAddEffect(): Boolean = _addEffectActionAvailable.value == true

    /** The sticker picked, from the player's position on the first timeline with room. */
    fun putStickerEffect(params: StickerEffectCreationParams) {
        val playbackParams = createPlaybackParams(STICKER) ?: return
        viewModelScope.launch {
            effectsManager.addSticker(playbackParams, params, preferredVideoSize)
            timelineCount = maxOf(timelineCount, playbackParams.timelineIndex + 1)
            publishEffects()
        }
    }

    /** The text written, as its bitmap, from the player's position. */
    fun putTextEffect(bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, defaultScale: Float) {
        val playbackParams = createPlaybackParams(TEXT) ?: return
        effectsManager.addText(playbackParams, bitmap, appearanceParams, defaultScale, preferredVideoSize)
        timelineCount = maxOf(timelineCount, playbackParams.timelineIndex + 1)
        publishEffects()
    }

    private fun createPlaybackParams(effect: Effect) =
        timelineManager.createPlayRangeParams(effect, playerPositionMs, null, null).also {
            if (it == null) _effectError.value = Event(EffectError.NoSpaceError)
        }

    /** An effect moved or resized on the timeline; one shorter than the minimum is refused. */
    fun updateEffect(effect: ObjectEffect) {
        if (effect.effectDurationMs < minEffectDurationMs) {
            _effectError.value = Event(EffectError.InvalidDurationError)
        } else {
            effectsManager.updateEffect(effect, highlight = false, immediately = true)
        }
        publishEffects()
    }

    fun updateTextEffect(effect: ObjectEffect.TextEffect) = updateEffect(effect)

    fun updateEffectCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        effectsManager.updateEffectCoordinates(effect, coordinatesParams)
    }

    fun deleteEffect(effect: ObjectEffect) {
        effectsManager.removeEffect(effect)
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

    fun containsChanges(): Boolean = objectEffects.sortedBy { it.uuid.toString() } != initialEffects.sortedBy { it.uuid.toString() }

    /** Puts back the texts and stickers as they were when the editor opened, then [onDiscarded]. */
    fun discardChanges(onDiscarded: () -> Unit = {}) {
        val initialUuids = initialEffects.map { it.uuid }.toSet()
        objectEffects.filter { it.uuid !in initialUuids }.forEach { effectsManager.removeEffect(it) }
        initialEffects.forEach { initial ->
            val current = objectEffects.firstOrNull { it.uuid == initial.uuid }
            if (current == null) effectsManager.setEffect(initial) else if (current != initial) {
                effectsManager.updateEffect(initial, highlight = false, immediately = true)
            }
        }
        effectsManager.selectEffect(null)
        publishEffects()
        onDiscarded()
    }

    /** Keeps the texts and stickers: they go into the session. */
    fun saveEffects() {
        effectsManager.selectEffect(null)
        effectsManager.saveChanges()
        initialEffects = objectEffects
    }

    fun setPlayState(play: Boolean) = playerStateHelper.play(play)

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

    fun containsCaptionsEffects(): Boolean = objectEffects.any { it.isCaptionEffect() }

    private val captionEffects: List<ObjectEffect.TextEffect>
        get() = objectEffects.filterIsInstance<ObjectEffect.TextEffect>().filter { it.isCaptionEffect() }.sortedBy { it.startOnTimelineMs }

    fun restoreCaptionsListFromEffects() {
        _captionsData.value = captionEffects
    }

    /** Without the captions process no speech is transcribed: the sheet shows the captions there are. */
    fun transcribeCaptions() = restoreCaptionsListFromEffects()

    /** Drops the captions there are, for new ones. */
    fun restartCaptions() {
        deleteAllCaptions()
        transcribeCaptions()
    }

    fun playCaptions(play: Boolean) = setPlayState(play)

    /** The captions sheet closed without keeping new captions: its list goes. */
    fun handleCanceledCaptionsState() {
        if (!containsCaptionsEffects()) _captionsData.value = emptyList()
    }

    fun deleteAllCaptions() {
        captionEffects.forEach { effectsManager.removeEffect(it) }
        restoreCaptionsListFromEffects()
        publishEffects()
    }

    fun deleteSelectedCaption() {
        deleteSelectedEffect()
        restoreCaptionsListFromEffects()
    }

    /** The style sheet opens on the selected text: its style's group, and its style checked. */
    fun onOpenTextStyle() {
        val effect = effectsManager.selectedEffectData.value as? ObjectEffect.TextEffect ?: return
        previousTextEffect = effect
        selectedTextStyleId = effect.appearanceParams.textStyleId
        selectTextStyleGroup(
            textStyles.mapOfGroups.entries.firstOrNull { selectedTextStyleId in it.value }?.key ?: TextStyleGroup.BASIC
        )
    }

    /** The group's styles, after None, which every group offers. */
    fun selectTextStyleGroup(group: TextStyleGroup) {
        _textStyleGroupList.value = TextStyleGroup.values().map { CheckableData(it, it == group) }
        val styles = textStyles.mapOfGroups[group].orEmpty().sorted()
            .map { TextStyleType.Style(it, textStyles.mapOfStyles.getValue(it).textStyleRes) }
        _textStyleList.value = (listOf(TextStyleType.None) + styles).map { CheckableData(it, it.id == selectedTextStyleId) }
    }

    fun selectTextStyle(textStyle: CheckableData<TextStyleType>) {
        selectedTextStyleId = textStyle.data.id
        _textStyleList.value = _textStyleList.value?.map { it.copy(checked = it.data.id == selectedTextStyleId) }
    }

    /**
     * The selected text in the style [textStyleId], drawn by the text renderer at its size; None
     * brings back the plain text it had when the sheet opened. Null without a selected text.
     */
    fun updateSelectedTextEffectWithTextStyle(textStyleId: Long): ObjectEffect.TextEffect? {
        val effect = effectsManager.selectedEffectData.value as? ObjectEffect.TextEffect ?: return null
        val params = effect.appearanceParams.copy(textStyleId = textStyleId)
        val bitmap = if (textStyleId == TextStyleType.None.id) {
            previousTextEffect?.takeIf { it.appearanceParams.textStyleId == TextStyleType.None.id }?.bitmap ?: effect.bitmap
        } else {
            get<TextRenderManager>().renderBitmap(
                params.text,
                TextOnVideoAlignment.findByIndex(params.alignmentType),
                null,
                textStyles.mapOfStyles.getValue(textStyleId).textRenderSettings,
                effect.bitmap.height,
                effect.bitmap.width
            )
        }
        return effect.copy(appearanceParams = params, bitmap = bitmap)
    }

    private fun publishEffects() {
        _effectListData.value = objectEffects
    }
}
