/*
 * Drives the captions sheet of the editor: it either reloads caption effects already in the
 * session or starts transcription through captionsProcess, and turns that process's progress and
 * status flows into bottom sheet states. On success it adds caption text effects to effectsManager
 * and publishes a checkable preview list, which a MediatorLiveData combines with the player's play
 * state for the editing list. A forever-observer on player position keeps the current playable
 * segment in step, or, while a single caption is being edited, stops playback at that caption's
 * end. Style changes run through restoreTextStyleList, selectTextStyleGroup, updateTextStyleList
 * and updateTextStyleSelection, which also swaps the font list between all fonts and the style
 * fonts. Callers must call setInitialCaptionStyle before revertCaptionStyleChanges or
 * updateCaptionsStyle, pair prepare with onClear, and call onClear to detach the position
 * observer.
 */
package com.fenriro.sdk.veui.ui.editing

import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.asLiveData
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.ConnectionManager
import com.fenriro.sdk.core.data.ConnectionState
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.render.TextRenderManager
import com.fenriro.sdk.core.render.text.TextStyleGroup
import com.fenriro.sdk.core.render.text.TextStyles
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.TextStyleType
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.veui.captions.CaptionsData
import com.fenriro.sdk.veui.captions.CaptionsLanguage
import com.fenriro.sdk.veui.captions.CaptionsProcessStatus
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.captions.CaptionsUtils
import com.fenriro.sdk.veui.data.captions.calculateRightCorner
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ui.TextOnVideoColorProvider
import com.fenriro.sdk.veui.ui.TextOnVideoTypefaceProvider
import com.fenriro.sdk.veui.ui.getTextStyleFonts
import com.fenriro.sdk.veui.ui.captions.data.CaptionsBottomSheetState
import com.fenriro.sdk.veui.ui.captions.data.CaptionsEditingData
import com.fenriro.sdk.veui.ui.captions.data.CaptionsLanguageSelectionItem
import com.fenriro.sdk.veui.ui.captions.data.CaptionsStyle
import com.fenriro.sdk.veui.ui.captions.data.DiscardCaptionsEvent
import com.fenriro.sdk.veui.ui.captions.data.PlayableCaptionSegment
import com.fenriro.sdk.veui.ui.captions.data.defaultPlayableCaptionSegment
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/**
 * Most LiveData here is written with setValue from public methods, which the Android lifecycle
 * library only allows on the main thread; values coming from flows or Dispatchers.IO are written
 * with postValue instead.
 */
internal class CaptionsViewModel(
    val editorConfig: EditorConfig,
    private val sessionHelper: EditorSessionHelper,
    private val captionsProcess: CaptionsProcess,
    private val connectionManager: ConnectionManager,
    private val videoPlayerHelper: VideoPlayerStateHelper,
    private val textStyles: TextStyles,
    private val typefaceProvider: TextOnVideoTypefaceProvider,
    private val colorProvider: TextOnVideoColorProvider,
    private val textHelper: TextHelper,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    private val timelineManager: TimelineManager,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    private val textRenderManager: TextRenderManager,
    private val captionsUtils: CaptionsUtils,
    private val effectsManager: EffectsManager,
) : ViewModel() {

    /**
     * Non-null only between seekToEditingCaption and clearEditingCaption; while set, the position
     * observer bounds playback to this caption instead of tracking segments.
     */
    private var editingCaption: CaptionsData? = null
    /**
     * Read by revertCaptionStyleChanges and updateCaptionsStyle, so calling either before
     * setInitialCaptionStyle throws UninitializedPropertyAccessException.
     */
    private lateinit var initialCaptionStyle: CaptionsStyle
    /**
     * Written by the status collector before the sheet state is posted. The progress collector
     * reads it to leave a success sheet alone, and selectLanguage reads it to restore the matching
     * sheet.
     */
    private var lastCaptionProcessStatus: CaptionsProcessStatus? = null

    private val _captionsBottomSheetState =
        MutableLiveData<CaptionsBottomSheetState>(CaptionsBottomSheetState.Default)
    /**
     * Snapshot of the caption effects present when processing was prepared, handed back to
     * effectsManager on discard; a restart clears it, except for a language change.
     */
    private var savedCaptionsEffects = emptyList<ObjectEffect.TextEffect>()

    private val _listOfLanguages = MutableLiveData<List<CaptionsLanguageSelectionItem>>()
    private val _textStyleList = MutableLiveData(emptyList<CheckableData<TextStyleType>>())
    /**
     * Runs during construction, which is safe because getInitialCaptionsLanguage only reads the
     * constructor parameters sessionHelper and editorConfig.
     */
    private val _selectedCaptionsLanguage =
        MutableLiveData(getInitialCaptionsLanguage())
    private val _listOfCaptionsPreview = MutableLiveData<List<CheckableData<CaptionsData>>>()
    private val _noInternetConnectionError = MutableLiveData<Event<Unit>>()
    val playState = videoPlayerHelper.playingData
    private val _captionsPreviewScrollerAvailableData = MutableLiveData(false)
    private val fonts = typefaceProvider.textOnVideoTypefaceResources
    /**
     * Font subset offered while a text style other than None is selected; updateTextStyleSelection
     * switches between this and the full fonts list.
     */
    private val textStyleFonts = fonts.getTextStyleFonts()
    private val _textFontsData =
        MutableLiveData(emptyList<CheckableData<TextOnVideoTypeface>>())
    private val _currentCaptionsStyle = MutableLiveData<CaptionsStyle?>(null)

    var selectedTextStyle: TextStyleType = TextStyleType.None
        private set

    /**
     * Filled once by initAvailableTextStyles; stays empty when there are no style fonts, leaving
     * only None in every style list.
     */
    private var allTextStylesList: List<TextStyleType.Style> = emptyList()
    private var selectedTextStyleGroup = TextStyleGroup.BASIC

    /**
     * Mirrors the preview list, but only the checked item carries the current play flag, so at
     * most one editing row can show as playing.
     */
    private val _listOfCaptionsForEditing = MediatorLiveData<List<CheckableData<CaptionsEditingData>>>()

    /**
     * Without an editing caption, maps the position to a segment and posts only when it differs
     * from the current one. With one, it pauses exactly at the caption's end, and on overshoot
     * pauses and seeks back. Example: end 4200 ms, position update 4230 ms gives a pause and a
     * seek to 4200.
     */
    private val captionPlayerPositionObserver = Observer<Long> {
        val captionsPlayerPosition = it.toInt()
        val editableCaption = editingCaption
        if (editableCaption == null) {
            val playableSegment = findPlayableCaptionSegmentByTime(captionsPlayerPosition)
            // _currentCaptionsSegment is declared further down, but this lambda first runs after
            // init starts observing, and init comes after that property's initializer in
            // declaration order.
            val current = _currentCaptionsSegment.value
            if (playableSegment != null && current != playableSegment) {
                SdkLogger.debugInternal(
                    "CaptionsProcessor",
                    "Playable segment is changed: position = $captionsPlayerPosition ms, " +
                            "new = $playableSegment, previous = $current"
                )
                _currentCaptionsSegment.postValue(playableSegment)
            }
        } else {
            val editablePosition = editableCaption.endTime.toInt()
            // Exact equality catches only an update landing on the end millisecond; the overshoot
            // branch below handles positions that skip past it.
            if (captionsPlayerPosition == editablePosition) {
                playCaptions(play = false)
            }
            if (captionsPlayerPosition > editablePosition) {
                playCaptions(play = false)
                seekToCaptionByTime(editablePosition)
            }
        }
    }

    // Kept so the same instance is observed in init and released in onClear
    private val positionLiveData = videoPlayerHelper.positionFlow.asLiveData()

    private val _currentCaptionsSegment =
        MutableLiveData<PlayableCaptionSegment>(defaultPlayableCaptionSegment)
    private val _textStyleGroupList =
        MutableLiveData(
            listOf(
                CheckableData(TextStyleGroup.BASIC, true),
                CheckableData(TextStyleGroup.MULTICOLOR, false),
                CheckableData(TextStyleGroup.GRADIENT, false)
            )
        )
    /**
     * Assumed connected until the connection flow first emits.
     */
    private var hasConnection = true

    /**
     * No replay or buffer, so an event emitted while nothing collects is dropped.
     */
    private val _discardCaptionsEvent = MutableSharedFlow<DiscardCaptionsEvent>()

    init {
        // Rebuilds the editing list on each preview change; unchecked items always get false, and
        // a null play state counts as not playing.
        _listOfCaptionsForEditing.addSource(getListOfCaptionsPreview()) { captionsList ->
            _listOfCaptionsForEditing.value = captionsList.map { checkableData ->
                CheckableData(
                    CaptionsEditingData(
                        checkableData.data,
                        if (checkableData.checked) playState.value ?: false else false
                    ), checkableData.checked
                )
            }
        }
        // Re-maps the existing editing list when play state changes; before any preview list
        // exists it produces an empty list.
        _listOfCaptionsForEditing.addSource(playState) {
            _listOfCaptionsForEditing.value = _listOfCaptionsForEditing.value?.map { checkableData ->
                CheckableData(
                    CaptionsEditingData(
                        checkableData.data.captionsData,
                        if (checkableData.checked) playState.value ?: false else false
                    ), checkableData.checked
                )
            } ?: listOf()
        }

        // The first font starts checked; an empty fonts list gives an empty list.
        _textFontsData.value = fonts.map { CheckableData(it, it == fonts.firstOrNull()) }

        viewModelScope.launch {
            // Shows the progress sheet only for values above AnimatedProgress.Finished.value, and
            // never once the last status was Success, so late progress ticks cannot replace the
            // success sheet.
            captionsProcess.animatedProgressFlow.collect { progress ->
                if (progress > AnimatedProgress.Finished.value &&
                    lastCaptionProcessStatus != CaptionsProcessStatus.Success
                ) {
                    _captionsBottomSheetState.postValue(CaptionsBottomSheetState.ProcessingCaptionsProgress)
                }
            }
        }
        viewModelScope.launch {
            captionsProcess.statusFlow.collect { status ->
                lastCaptionProcessStatus = status
                SdkLogger.debug(TAG, "collect captions status = $status")
                when (status) {
                    CaptionsProcessStatus.Success -> {
                        // Effects and the preview list are set up before the success state is
                        // posted.
                        addCaptionsEffects(captionsProcess.captions)
                        _captionsBottomSheetState.postValue(CaptionsBottomSheetState.ProcessingCaptionsSuccess)
                    }

                    CaptionsProcessStatus.InProgress -> {
                        _captionsBottomSheetState.postValue(CaptionsBottomSheetState.ProcessingCaptionsProgress)
                    }

                    // Failure and no speech share the same sheet.
                    CaptionsProcessStatus.NoSpeechRecognized,
                    CaptionsProcessStatus.Failure -> {
                        _captionsBottomSheetState.postValue(CaptionsBottomSheetState.NoSpeechRecognized)
                    }

                    CaptionsProcessStatus.NoInternetConnection -> {
                        _captionsBottomSheetState.postValue(CaptionsBottomSheetState.NoInternetConnection)
                    }

                    else -> Unit
                }
            }
        }
        viewModelScope.launch {
            connectionManager.hasConnection.collect { state ->
                hasConnection = state == ConnectionState.Connected
            }
        }
        // observeForever is not tied to any lifecycle owner, so the observer stays attached until
        // onClear removes it.
        positionLiveData.observeForever(captionPlayerPositionObserver)

        // Runs last so _textStyleList and the other state it writes are already initialized.
        initAvailableTextStyles()
    }

    /**
     * The editor's optimal size resolved to the 9:16 aspect ratio, used for every created caption.
     */
    fun getPreferredVideoSize(): Size {
        val preferredVideoSize = mediaResolutionProvider.provideOptimalEditorVideoSize()
        return mediaSizeResolver.resolveSize(
            videoResolution = preferredVideoSize,
            aspectRatio = EditorAspectSettings._9_16.aspectRatio
        )
    }

    fun getCaptionsBottomSheetState(): LiveData<CaptionsBottomSheetState> =
        _captionsBottomSheetState

    fun getListOfLanguages(): LiveData<List<CaptionsLanguageSelectionItem>> = _listOfLanguages
    fun getTextStyleList(): LiveData<List<CheckableData<TextStyleType>>> = _textStyleList
    fun getSelectedCaptionsLanguage(): LiveData<CaptionsLanguage> = _selectedCaptionsLanguage
    fun getListOfCaptionsPreview(): LiveData<List<CheckableData<CaptionsData>>> = _listOfCaptionsPreview
    fun getNoInternetConnectionError(): LiveData<Event<Unit>> = _noInternetConnectionError

    fun getCaptionsPreviewScrollerAvailableData(): LiveData<Boolean> = _captionsPreviewScrollerAvailableData

    fun getTextFontsData(): LiveData<List<CheckableData<TextOnVideoTypeface>>> =
        _textFontsData

    fun getCurrentCaptionsStyle(): LiveData<CaptionsStyle?> = _currentCaptionsStyle
    fun getListOfCaptionsForEditing(): LiveData<List<CheckableData<CaptionsEditingData>>> =
        _listOfCaptionsForEditing

    /**
     * Stores the baseline style and rebuilds the style group and list from the first caption
     * effect's style id; with no caption effects only the baseline is stored.
     */
    fun setInitialCaptionStyle(captionsStyle: CaptionsStyle) {
        initialCaptionStyle = captionsStyle
        getEffects().firstOrNull { it.isCaptionEffect() }?.let {
            restoreTextStyleList(
                (it as ObjectEffect.TextEffect).appearanceParams.textStyleId
            )
        }
    }

    /**
     * updateCurrentCaptionEffect applies the baseline only while the sheet is in ChangeStyle and a
     * caption lies under the player position.
     */
    fun revertCaptionStyleChanges(currentCaptionsStyle: CaptionsStyle) {
        if (currentCaptionsStyle != initialCaptionStyle) {
            updateCurrentCaptionEffect(initialCaptionStyle)
        }
    }

    /**
     * Applies the style to every caption text effect at once, but does nothing when it equals the
     * baseline.
     */
    fun updateCaptionsStyle(captionsStyle: CaptionsStyle) {
        if (captionsStyle != initialCaptionStyle) {
            updateCurrentCaptionsStyle(captionsStyle)
            textHelper.updateCaptions(
                getEffects().filter { it.isCaptionEffect() }.filterIsInstance<ObjectEffect.TextEffect>(),
                captionsStyle
            )
        }
    }

    /**
     * Only moves the selection flag in the language list; the chosen language takes effect in
     * selectLanguage.
     */
    fun changeLanguageSelection(language: CaptionsLanguage) {
        _listOfLanguages.value = _listOfLanguages.value?.map {
            it.copy(isSelected = language == it.captionsLanguage)
        }
    }

    /**
     * Falls back to the first font when none is checked; throws NoSuchElementException when the
     * fonts list is empty.
     */
    fun getSelectedTypefaceName(): String = (_textFontsData.value?.firstOrNull { it.checked }
        ?: _textFontsData.value!!.first()
            ).data.name

    fun getCurrentCaptionsSegment(): LiveData<PlayableCaptionSegment> =
        _currentCaptionsSegment

    fun getTextStyleGroupList(): LiveData<List<CheckableData<TextStyleGroup>>> =
        _textStyleGroupList

    fun getDiscardCaptionsEvent(): SharedFlow<DiscardCaptionsEvent> = _discardCaptionsEvent

    /**
     * Restarts only while connected; otherwise raises a one-shot no-connection event for the UI.
     */
    fun tryAgainCaptionsCreation() {
        if (hasConnection) {
            restartCaptions()
        } else {
            _noInternetConnectionError.value = Event(Unit)
        }
    }

    /**
     * Pairs with the release call in onClear.
     */
    fun prepare() {
        textRenderManager.init()
    }

    /**
     * filter returns List<ObjectEffect>; the cast is unchecked because of generic erasure, so a
     * caption effect that is not a TextEffect would fail only when an element is used.
     */
    @Suppress("UNCHECKED_CAST")
    fun prepareCaptionsProcessing() {
        initSelectedLanguage()

        val containsCaptions = effectsManager.containsCaptions()
        SdkLogger.debug("CaptionsProcessor", "Prepare captions processing: contains = $containsCaptions")
        if (containsCaptions) {
            // Existing session captions are reused without transcription: sorted by timeline
            // start, the first checked, and calculateRightCorner used as each end time.
            savedCaptionsEffects =
                effectsManager.getEffects(true).filter { it.isCaptionEffect() } as List<ObjectEffect.TextEffect>
            // The captions already in the session are the sheet's lines, to edit.
            _listOfCaptionsPreview.value = savedCaptionsEffects.sortedBy { it.startOnTimelineMs }.mapIndexed { index, effect ->
                CheckableData(CaptionsData(effect.uuid.uuid, effect.appearanceParams.text, effect.startOnTimelineMs, effect.calculateRightCorner()), index == 0)
            }
        } else {
            transcribeCaptions()
        }
    }

    /**
     * Moves the group check mark and rebuilds the style list for that group, keeping
     * selectedTextStyle checked if it appears.
     */
    fun selectTextStyleGroup(textStyleGroup: TextStyleGroup) {
        selectedTextStyleGroup = textStyleGroup
        _textStyleGroupList.value =
            _textStyleGroupList.value?.map { CheckableData(it.data, it.data == textStyleGroup) }
        updateTextStyleList(selectedTextStyleGroup)
    }

    /**
     * The position is read before the early return, so calling this without an editing caption has
     * no effect.
     */
    fun togglePlayEditableCaption() {
        val playerPosition = videoPlayerHelper.positionFlow.value.toLong()
        val editableCaption = editingCaption ?: return
        // Half-open range: for a caption 1000 to 3000 ms, position 3000 counts as outside, so the
        // player seeks to 1000 and plays.
        if (playerPosition in editableCaption.startTime..<editableCaption.endTime) {
            playCaptions(play = playState.value == false)
        } else {
            seekToCaptionByTime(editableCaption.startTime.toInt())
            playCaptions(play = true)
        }
    }

    fun syncCaptionPreviewAndEditingPosition() {
        val editableCaption = editingCaption ?: return
        val captionsList = _listOfCaptionsPreview.value ?: return
        // Matches by uuid, since the preview copy may differ from the editing caption in text or
        // other fields.
        val index = captionsList.indexOfFirst { it.data.uuid == editableCaption.uuid }

        if (index >= 0) {
            notifyPlayableCaptionSegment(PlayableCaptionSegment(index, isPlayable = true))
        }
    }

    /**
     * Each key is looked up in the map against the current preview item; a missing or empty new
     * text keeps the old text and skips the effect update.
     */
    fun applyCaptionTextChanges(changesMap: Map<CaptionsData, String>) {
        val captionsList = _listOfCaptionsPreview.value ?: emptyList()
        if (changesMap.isNotEmpty() && captionsList.isNotEmpty()) {
            val changes = changesMap.map { entry -> "${entry.key.text} -> ${entry.value}" }
                .joinToString(separator = "\n")
            SdkLogger.debug("CaptionsProcessor", "Apply caption changes = \n$changes")
            // Keeps list order and each item's checked flag; only the text field changes.
            val result = captionsList.map { checkableData ->
                val targetText = changesMap[checkableData.data]
                when {
                    targetText.isNullOrEmpty() -> {
                        SdkLogger.debug("CaptionsProcessor", "Cannot find new edited caption text")
                    }

                    else -> {
                        val currentStyle =
                            getCurrentCaptionsStyle().value ?: buildDefaultCaptionStyle()
                        textHelper.updateCaption(checkableData.data, targetText, currentStyle)
                    }
                }

                CheckableData(
                    checkableData.data.copy(
                        text = if (targetText.isNullOrEmpty()) {
                            checkableData.data.text
                        } else {
                            targetText
                        }
                    ),
                    checkableData.checked
                )
            }
            // Posted, so _listOfCaptionsPreview.value may still hold the old list right after this
            // returns.
            notifyCheckableCaptions(result)
        } else {
            SdkLogger.debug("CaptionsProcessor", "Captions have no changes")
        }
    }

    /**
     * editingCaption is set before pausing and seeking, so the position updates caused by the seek
     * are already handled in editing mode.
     */
    fun seekToEditingCaption(caption: CaptionsData) {
        SdkLogger.debug("CaptionsProcessor", "Seek to editing caption = $caption")
        enableCaptionPreviewScroller(enable = false)
        editingCaption = caption
        playCaptions(play = false)
        seekToCaptionByTime(caption.startTime.toInt())
    }

    fun clearEditingCaption() {
        SdkLogger.debug("CaptionsProcessor", "Clear editing caption")
        editingCaption = null
        enableCaptionPreviewScroller(enable = true)
    }

    /**
     * Restores the sheet matching the last status, then restarts only when the selected language
     * actually changed, keeping the saved captions so discarding can still bring them back.
     */
    fun selectLanguage() {
        _captionsBottomSheetState.value =
            when (lastCaptionProcessStatus) {
                CaptionsProcessStatus.NoSpeechRecognized,
                CaptionsProcessStatus.Failure ->
                    CaptionsBottomSheetState.NoSpeechRecognized

                CaptionsProcessStatus.NoInternetConnection ->
                    CaptionsBottomSheetState.NoInternetConnection

                else -> CaptionsBottomSheetState.Default
            }
        _listOfLanguages.value?.firstOrNull { it.isSelected }?.apply {
            if (_selectedCaptionsLanguage.value != captionsLanguage) {
                _selectedCaptionsLanguage.value = captionsLanguage
                SdkLogger.debug(TAG, "Language changed to = $captionsLanguage")
                restartCaptions(clearSavedCaptions = false)
            }
        }
    }

    /**
     * The discard event is emitted only after effectsManager has restored the saved effects.
     */
    fun discardCaptionChanges() {
        SdkLogger.debugInternal(TAG, "discardCaptionChanges")
        initSelectedLanguage()
        viewModelScope.launch {
            effectsManager.discardCaptionChanges(savedCaptionsEffects)
            _discardCaptionsEvent.emit(DiscardCaptionsEvent(discardAll = false))
        }
    }

    fun selectTextStyle(textStyle: CheckableData<TextStyleType>) {
        updateTextStyleSelection(textStyle.data)
    }

    /**
     * The preview list is left as is, so the next preview emission fills the editing list again.
     */
    fun deleteAllCaptions() {
        _listOfCaptionsForEditing.value = emptyList()
        effectsManager.removeCaptions()
    }

    fun changePlayState() {
        videoPlayerHelper.togglePlay()
    }

    /**
     * Entering ChangeStyle seeks to the nearest caption effect, so getCurrentCaptionsEffect can
     * find one under the player.
     */
    fun changeCaptionsBottomSheetState(captionsBottomSheetState: CaptionsBottomSheetState) {
        _captionsBottomSheetState.value = captionsBottomSheetState
        if (captionsBottomSheetState is CaptionsBottomSheetState.ChangeStyle) {
            seekToClosestCaptionEffect()
        }
    }

    /**
     * Not the ViewModel onCleared override, so it runs only when called explicitly.
     */
    fun onClear() {
        stopCaptions()
        positionLiveData.removeObserver(captionPlayerPositionObserver)
        textRenderManager.release()
    }

    private fun stopCaptions() {
        SdkLogger.debug(TAG, "Stop captions")
        viewModelScope.launch {
            captionsProcess.stop()
        }
    }

    /**
     * Order matters: pause and seek to 0, drop effects, stop the running process, upload with the
     * selected language, then transcribe. requireNotNull throws IllegalArgumentException if no
     * language is selected.
     */
    private fun restartCaptions(clearSavedCaptions: Boolean = true) {
        viewModelScope.launch {
            SdkLogger.debug(TAG, "Restart captions")

            playCaptions(play = false)
            seekToCaptionByTime(0)
            if (clearSavedCaptions) {
                savedCaptionsEffects = emptyList()
            }
            effectsManager.removeCaptions()

            captionsProcess.stop()
            captionsProcess.upload(
                viewModelScope,
                requireNotNull(getSelectedCaptionsLanguage().value),
                timelineManager.videoRecords
            )
            transcribeCaptions()
        }
    }

    /**
     * Does nothing when the caption is already checked; a caption not in the list leaves every
     * item unchecked.
     */
    fun selectPreviewCaptions(caption: CaptionsData) {
        val captionsList = _listOfCaptionsPreview.value ?: emptyList()
        val selectedCaption = captionsList.firstOrNull { it.checked }
        if (caption != selectedCaption?.data) {
            val result = captionsList.map {
                it.copy(checked = caption == it.data)
            }
            notifyCheckableCaptions(result)
        }
    }

    private fun notifyCheckableCaptions(list: List<CheckableData<CaptionsData>>) {
        val changes = list.joinToString(separator = "\n") { "${it.data.text}, checked = ${it.checked}" }
        SdkLogger.debug("CaptionsProcessor", "Notify checkable captions = \n$changes")
        _listOfCaptionsPreview.postValue(list)
    }

    /**
     * RecyclerView.NO_POSITION maps to the last item, and any index out of range is ignored.
     */
    fun selectCaptionByVisiblePosition(position: Int) {
        val list = _listOfCaptionsPreview.value ?: return
        list.getOrNull(calculatePreviewCaptionsListItemPosition(position))?.run {
            selectPreviewCaptions(this.data)
        }
    }

    fun seekToSelectedPreviewCaptionsListItem(captionsPreviewListItemPosition: Int) {
        val list = _listOfCaptionsPreview.value ?: return
        list.getOrNull(calculatePreviewCaptionsListItemPosition(captionsPreviewListItemPosition))
            ?.run { seekToCaptionByTime(this.data.startTime.toInt()) }
    }

    internal fun playCaptions(play: Boolean) {
        SdkLogger.debug("CaptionsProcessor", "Play captions = $play")
        videoPlayerHelper.play(play)
    }

    /**
     * Clears the text style first, so the default style built next carries the None style id. The
     * preview list is then posted with the first caption checked and the scroller enabled.
     */
    private fun addCaptionsEffects(captions: List<CaptionsData>) {
        clearTextStyleSelection()
        updateCurrentCaptionsStyle(buildDefaultCaptionStyle())
        effectsManager.addCaptions(captions.map { textHelper.createCaption(it, getPreferredVideoSize()) })
        viewModelScope.launch(Dispatchers.IO) {
            _listOfCaptionsPreview.postValue(
                captions.mapIndexed { index, caption -> CheckableData(caption, index == 0) }
            )
            enableCaptionPreviewScroller(enable = true)
        }
    }

    /**
     * None is always first, followed by the styles whose ids belong to the group; an unknown group
     * yields only None.
     */
    private fun updateTextStyleList(textStyleGroup: TextStyleGroup) {
        val textStyleIds = textStyles.mapOfGroups[textStyleGroup] ?: emptySet()
        val filteredTextStyles =
            listOf(TextStyleType.None) +
                    allTextStylesList.filter { it.id in textStyleIds }
        _textStyleList.value =
            filteredTextStyles.map { CheckableData(it, it == selectedTextStyle) }
    }

    fun clearTextStyle() {
        updateTextStyleSelection(TextStyleType.None)
    }

    fun clearTextStyleSelection() {
        restoreTextStyleList(TextStyleType.None.id)
    }

    /**
     * Throws if the fonts list is empty.
     */
    fun resetSelection() {
        selectTextFont(_textFontsData.value!!.first().data)
    }

    fun selectTextFont(textOnVideoTypeface: TextOnVideoTypeface) {
        _textFontsData.value =
            _textFontsData.value?.map { CheckableData(it.data, it.data == textOnVideoTypeface) }
    }

    /**
     * Acts only in the ChangeStyle sheet and only on the caption effect under the player position.
     */
    fun updateCurrentCaptionEffect(captionsStyle: CaptionsStyle) {
        val currentCaptionsEffect = getCurrentCaptionsEffect()
        if (_captionsBottomSheetState.value == CaptionsBottomSheetState.ChangeStyle &&
            currentCaptionsEffect != null && currentCaptionsEffect.isCaptionEffect()
        ) {
            textHelper.updateCaption(
                (currentCaptionsEffect as ObjectEffect.TextEffect),
                captionsStyle
            )
        }
    }

    fun selectFirstEffect() {
        SdkLogger.debugInternal(TAG, "selectFirstEffect")
        // Selects the caption effect with the earliest timeline start; no caption effects means no
        // selection.
        getEffects().filter { it.isCaptionEffect() }.minByOrNull { it.startOnTimelineMs }?.let {
            effectsManager.selectEffect(it)
        }
    }

    /**
     * Rebuilds the style from the first caption effect; the stored colour is the background colour
     * when a fill background is on, otherwise the foreground colour.
     */
    fun restoreSelectedCaptionsStyleSettings() {
        val effect = getEffects().firstOrNull { it.isCaptionEffect() } ?: return
        effect as ObjectEffect.TextEffect
        restoreTextStyleList(effect.appearanceParams.textStyleId)
        val alignment = TextOnVideoAlignment.findByIndex(effect.appearanceParams.alignmentType)
        val withBackground = effect.appearanceParams.isTextFillBackground
        val typefaceName = effect.appearanceParams.textFontName
        val colorIndex =
            if (effect.appearanceParams.isTextFillBackground) {
                effect.appearanceParams.backgroundColorRes
            } else {
                effect.appearanceParams.foregroundColorRes
            }
        val textStyle = effect.appearanceParams.textStyleId
        updateCurrentCaptionsStyle(
            CaptionsStyle(alignment, typefaceName, withBackground, colorIndex, textStyle)
        )
    }

    /**
     * Picks the first group whose id set holds the style id, or BASIC if none does, rebuilds that
     * group's list, then checks the style. first throws NoSuchElementException when the id is
     * missing from the rebuilt list.
     */
    private fun restoreTextStyleList(textStyleId: Long) {
        val textStyleGroup = textStyles.mapOfGroups.toList()
            .find { it.second.contains(textStyleId) }?.first
            ?: TextStyleGroup.BASIC
        selectTextStyleGroup(textStyleGroup)
        selectTextStyle(
            _textStyleList.value?.let { list ->
                list.first { it.data.id == textStyleId }
            } ?: CheckableData(TextStyleType.None, true)
        )
    }

    /**
     * The font list is swapped only when crossing between None and a real style; style-to-style or
     * None-to-None keeps the current fonts.
     */
    private fun updateTextStyleSelection(textStyle: TextStyleType) {
        if (textStyle is TextStyleType.None) {
            if (selectedTextStyle != TextStyleType.None) {
                updateTextFontsList(fonts)
            }
        } else if (selectedTextStyle is TextStyleType.None) {
            updateTextFontsList(textStyleFonts)
        }

        selectedTextStyle = textStyle
        _textStyleList.value =
            _textStyleList.value?.map { CheckableData(it.data, it.data == selectedTextStyle) }
    }

    /**
     * Keeps the checked font if the new list contains it, otherwise checks the first; an empty new
     * list gives an empty list without throwing.
     */
    private fun updateTextFontsList(newFonts: List<TextOnVideoTypeface>) {
        val selectedFont = _textFontsData.value?.firstOrNull { it.checked }?.data
        if (selectedFont != null && newFonts.contains(selectedFont)) {
            _textFontsData.value =
                newFonts.map { CheckableData(it, it == selectedFont) }
        } else {
            _textFontsData.value =
                newFonts.map { CheckableData(it, it == newFonts.first()) }
        }
    }

    private fun seekToCaptionByTime(timeMs: Int) {
        SdkLogger.debug("CaptionsProcessor", "Seek to caption = $timeMs ms")
        videoPlayerHelper.seekToPosition(timeMs)
    }

    /**
     * Time 0 always maps to index 0 and is not playable. Both bounds are inclusive, so a shared
     * boundary time goes to the earlier item in the list.
     */
    private fun findPlayableCaptionSegmentByTime(time: Int): PlayableCaptionSegment? {
        val captionsList = _listOfCaptionsPreview.value ?: emptyList()
        if (captionsList.isNotEmpty()) {
            if (time == 0) {
                return PlayableCaptionSegment(index = 0, isPlayable = false)
            }
            captionsList.forEachIndexed { index, captionData ->
                if (captionData.data.startTime <= time && captionData.data.endTime >= time) {
                    // isPlayable depends on whether the last preview item is checked, not on the
                    // index found here.
                    return PlayableCaptionSegment(
                        index = index,
                        isPlayable = !isCurrentCaptionSegmentLast()
                    )
                }
            }
        }
        return null
    }

    /**
     * A null style clears the current style and resets the style list to None, but leaves the font
     * selection unchanged.
     */
    private fun updateCurrentCaptionsStyle(captionsStyle: CaptionsStyle?) {
        _currentCaptionsStyle.value = captionsStyle
        restoreTextStyleList(
            captionsStyle?.textStyleId ?: TextStyleType.None.id
        )
        captionsStyle?.typefaceName?.let { typefaceName ->
            _textFontsData.value =
                _textFontsData.value?.map {
                    CheckableData(it.data, it.data.name == typefaceName)
                }
        }
    }

    /**
     * Uses selectedTextStyle's id, so the result depends on the style selected at call time.
     */
    private fun buildDefaultCaptionStyle() = CaptionsStyle(
        TextOnVideoAlignment.DEFAULT,
        fonts.first().name,
        editorConfig.isTextBackgroundColorAppliedByDefault,
        colorProvider.defaultForegroundColorResource,
        selectedTextStyle.id
    )

    private fun calculatePreviewCaptionsListItemPosition(captionPosition: Int): Int {
        return when (captionPosition) {
            RecyclerView.NO_POSITION -> _listOfCaptionsPreview.value?.let { it.size - 1 } ?: RecyclerView.NO_POSITION
            else -> captionPosition
        }
    }

    private fun enableCaptionPreviewScroller(enable: Boolean) {
        SdkLogger.debug("CaptionsProcessor", "Enable captions preview scroller = $enable")
        _captionsPreviewScrollerAvailableData.postValue(enable)
    }

    private fun notifyPlayableCaptionSegment(caption: PlayableCaptionSegment) {
        SdkLogger.debug("CaptionsProcessor", "Playable caption segment is changed = $caption")
        _currentCaptionsSegment.value = caption
    }

    private fun isCurrentCaptionSegmentLast(): Boolean {
        val captions = _listOfCaptionsPreview.value ?: return false
        return captions.lastOrNull()?.checked ?: false
    }

    private fun transcribeCaptions() {
        captionsProcess.transcribe(viewModelScope)
    }

    /**
     * Styles are built only when style fonts exist, since a style without its fonts cannot be
     * shown.
     */
    private fun initAvailableTextStyles() {
        if(textStyleFonts.isNotEmpty()) {
            allTextStylesList = textStyles.mapOfStyles.toList().map { pair ->
                TextStyleType.Style(
                    pair.first.toLong(),
                    pair.second.textStyleRes
                )
            }
            updateTextStyleList(selectedTextStyleGroup)
        }
    }

    /**
     * Returns the first caption effect whose start and right corner enclose the player position,
     * both ends inclusive, or null.
     */
    private fun getCurrentCaptionsEffect() =
        videoPlayerHelper.positionFlow.value.toLong().let { playerPositionMs ->
            getEffects().firstOrNull {
                (it.isCaptionEffect()) && playerPositionMs >= it.startOnTimelineMs &&
                        playerPositionMs <= (it as ObjectEffect.TextEffect).calculateRightCorner()
            } as ObjectEffect?
        }

    /**
     * Resets both the language list and the selected language to the initial language, dropping
     * any pending selection.
     */
    private fun initSelectedLanguage() {
        _listOfLanguages.value =
            editorConfig.closedCaptionsTranscribeLanguages.map { captionsLanguage ->
                CaptionsLanguageSelectionItem(
                    captionsLanguage = captionsLanguage,
                    isSelected = captionsLanguage == getInitialCaptionsLanguage()
                )
            }
        _selectedCaptionsLanguage.value = getInitialCaptionsLanguage()
    }

    private fun getEffects() = effectsManager.getEffects(true)

    /**
     * Prefers the session's saved language if it is configured, then the first configured
     * language, then ENGLISH when none are configured.
     */
    private fun getInitialCaptionsLanguage(): CaptionsLanguage {
        val serializedLanguage = sessionHelper.deserializeCaptionsLanguage()
        return if (serializedLanguage != null && editorConfig.closedCaptionsTranscribeLanguages.contains(serializedLanguage))
            serializedLanguage
        else
            editorConfig.closedCaptionsTranscribeLanguages.firstOrNull()
                ?: CaptionsLanguage.ENGLISH
    }

    /**
     * No seek happens when captionsUtils finds no position.
     */
    private fun seekToClosestCaptionEffect() {
        val currentPositionMs = videoPlayerHelper.positionFlow.value.toInt()
        captionsUtils.findClosestSeekPosition(
            currentPositionMs,
            getEffects().filterIsInstance<ObjectEffect>(),
        )?.run {
            seekToCaptionByTime(startOnTimelineMs.toInt())
        }
    }

    companion object {
        private const val TAG = "CaptionsVM"
    }

}
