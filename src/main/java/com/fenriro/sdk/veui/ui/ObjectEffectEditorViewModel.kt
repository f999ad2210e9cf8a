package com.fenriro.sdk.veui.ui

import android.graphics.Bitmap
import android.os.ParcelUuid
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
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
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.`object`.ObjectEffectTimelineEditorAction
import com.fenriro.sdk.veui.domain.EffectError
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import kotlinx.coroutines.launch
import org.koin.core.component.get

/**
 * The text and sticker editor: places texts and stickers at the player's position, moves them in
 * time and on the video, removes them, and keeps or drops the changes on leaving.
 */
internal class ObjectEffectEditorViewModel(
    effectsManager: EffectsManager,
    timelineManager: TimelineManager,
    playerStateHelper: VideoPlayerStateHelper,
    thumbsHelper: ThumbsHelper,
    private val editorConfig: EditorConfig,
    timelineDurationFormatter: DurationFormatter,
    mediaResolutionProvider: MediaResolutionProvider,
    mediaSizeResolver: MediaSizeResolver,
) : TimelineEffectEditorViewModel(
    effectsManager, timelineManager, playerStateHelper, thumbsHelper, timelineDurationFormatter,
    mediaResolutionProvider, mediaSizeResolver
) {

    /** The effect opened for editing, if any, and the kind of effects the editor shows. */
    data class ObjectEffectData(val effectUuid: ParcelUuid?, val effectType: Class<out ObjectEffect>)

    companion object {
        private val TEXT = Effect("Text", 2009)
        private val STICKER = Effect("Sticker", 2008)
    }

    override val objectEditorConfig: EditorConfig
        get() = editorConfig

    /** A text or sticker is at least this long. */
    private val minEffectDurationMs: Long = editorConfig.objectEffectMinDurationMs

    /**
     * Captions are made when the editor is opened for them (captions mode); opened to add a text,
     * it goes straight to the text editor.
     */
    val supportsCaptionsProcessing: Boolean = false

    private var initEffectData: ObjectEffectData? = null
    private var isCaptions = false

    override val initialSelectedEffectUuid: ParcelUuid?
        get() = initEffectData?.effectUuid

    /** Follows the editor's effects, some of which arrive later from the main thread. */
    private val _effectListData = MediatorLiveData<List<ObjectEffect>>().apply {
        addSource(effectsManager.contentData) { content -> value = content?.timelineEffects.orEmpty().textsAndStickers() }
    }
    val effectListData: LiveData<List<ObjectEffect>> = _effectListData

    val selectedEffect: LiveData<ObjectEffect?> = Transformations.map(effectsManager.selectedEffectData) { it as? ObjectEffect }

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

    val confirmationDialogProvider: ConfirmationDialogProvider
        get() = get()

    private val objectEffects: List<ObjectEffect>
        get() = effectsManager.getEffects(true).textsAndStickers()

    override val editedEffects: List<ObjectEffect>
        get() = objectEffects

    private fun List<TimedEffect>.textsAndStickers(): List<ObjectEffect> =
        filter { it is ObjectEffect.TextEffect || it is ObjectEffect.StickerEffect }.map { it as ObjectEffect }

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

    /** Opened to add an effect rather than to edit one, the editor starts its adding. */
    override fun prepare(holder: SurfaceHolder, videoRanges: List<VideoRecordRange>) {
        super.prepare(holder, videoRanges)
        if (initEffectData?.effectUuid == null) _initialObjectEditorFlowAction.postValue(Event(Unit))
    }

    /** The sticker picked, from the player's position on the first timeline with room. */
    fun putStickerEffect(params: StickerEffectCreationParams) {
        val playbackParams = createPlaybackParams(STICKER) ?: return
        viewModelScope.launch {
            effectsManager.addSticker(playbackParams, params, getPreferredVideoSize())
            publishAddedEffect(playbackParams.timelineIndex)
        }
    }

    /** The text written, as its bitmap, from the player's position. */
    fun putTextEffect(bitmap: Bitmap, appearanceParams: TextOnVideoAppearanceParams, defaultScale: Float) {
        val playbackParams = createPlaybackParams(TEXT) ?: return
        effectsManager.addText(playbackParams, bitmap, appearanceParams, defaultScale, getPreferredVideoSize())
        publishAddedEffect(playbackParams.timelineIndex)
    }

    private fun createPlaybackParams(effect: Effect) =
        timelineManager.createPlayRangeParams(effect, playerPositionMs, null, null).also {
            if (it == null) _effectError.value = Event(EffectError.NoSpaceError)
        }

    fun updateTextEffect(effect: ObjectEffect.TextEffect) = updateEffect(effect)

    fun deleteEffect(effect: ObjectEffect) {
        effectsManager.removeEffect(effect)
        publishEffects()
    }

    fun setPlayState(play: Boolean) = playerStateHelper.play(play)

    fun containsCaptionsEffects(): Boolean = objectEffects.any { it.isCaptionEffect() }

    private val captionEffects: List<ObjectEffect.TextEffect>
        get() = objectEffects.filterIsInstance<ObjectEffect.TextEffect>().filter { it.isCaptionEffect() }.sortedBy { it.startOnTimelineMs }

    fun restoreCaptionsListFromEffects() {
        _captionsData.value = captionEffects
    }

    /**
     * Sends the video's sound to the captions service; the captions sheet waits for its lines,
     * which become the caption effects.
     */
    fun transcribeCaptions() =
        get<CaptionsProcess>().upload(viewModelScope, effectsManager.getCaptionsLanguage(), timelineManager.videoRecords)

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

    override fun publishEffects() {
        _effectListData.value = objectEffects
    }
}
