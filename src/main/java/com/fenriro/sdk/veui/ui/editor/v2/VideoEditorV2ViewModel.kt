/*
 * Acts as the view model of a video editing screen: it holds the current screen mode in viewState,
 * passes UI events to the player, timeline, effects, thumbnail, text, voice and export helpers,
 * and republishes their LiveData to the view. Most edits go through the same path: the method
 * changes timelineManager or effectsManager, then builds a redo lambda and an undo lambda and
 * pushes both to undoRedoManager, whose state is published through undoRedoStateData. Effect
 * changes reach the player through contentData, and the music collector started in onCreate
 * carries music changes. The shared mutable state is viewState, selectedVideoData, the effect
 * selection held by effectsManager, timelinePositionMs and inReplaceState. onCreate prepares the
 * player with a SurfaceHolder and loads the session, and release tears everything down in a fixed
 * order.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.ParcelUuid
import android.os.SystemClock
import android.util.Size
import android.view.SurfaceHolder
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.asLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.data.TrackType
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.ProvideMediaContentContract
import com.fenriro.sdk.core.domain.ProvideTrackContract
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ActionItem
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.postEmptyEvent
import com.fenriro.sdk.core.ui.SimpleMusicTrackProvider
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.alert.ConfirmationDialogProvider
import com.fenriro.sdk.core.ui.widget.AutoSizeEditText
import com.fenriro.sdk.effects.ve.VideoEffectProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectsProvider
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.calculateDurationBeforeRange
import com.fenriro.sdk.ve.domain.findPlayingVideo
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.VideoPlaylist
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcess
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import com.fenriro.sdk.veui.data.session.EditorSessionV2
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionEffectProvider
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider
import com.fenriro.sdk.veui.domain.DurationStatus
import com.fenriro.sdk.veui.domain.EditorV2EffectsContent
import com.fenriro.sdk.veui.domain.EffectPlaybackParams
import com.fenriro.sdk.veui.domain.EffectsManager
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.ThumbAspect
import com.fenriro.sdk.veui.domain.ThumbAspectProvider
import com.fenriro.sdk.veui.domain.UndoRedoManager
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.effects.isCaptionEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface
import com.fenriro.sdk.veui.ext.debugPretty
import com.fenriro.sdk.veui.ui.EditEffectAction
import com.fenriro.sdk.veui.ui.EditorBaseViewModel
import com.fenriro.sdk.veui.ui.editing.CaptionAction
import com.fenriro.sdk.veui.ui.editing.EditorV2Processor
import com.fenriro.sdk.veui.ui.editing.EffectType
import com.fenriro.sdk.veui.ui.editing.ExportHelper
import com.fenriro.sdk.veui.ui.editing.MusicAction
import com.fenriro.sdk.veui.ui.editing.PixelationEffectAction
import com.fenriro.sdk.veui.ui.editing.StickerEffectAction
import com.fenriro.sdk.veui.ui.editing.TextEffectAction
import com.fenriro.sdk.veui.ui.editing.TextHelper
import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import com.fenriro.sdk.veui.ui.editing.TimelineManager
import com.fenriro.sdk.veui.ui.editing.TrimmerAction
import com.fenriro.sdk.veui.ui.editing.VideoPlayerStateHelper
import com.fenriro.sdk.veui.ui.editing.VoiceRecorderHelper
import com.fenriro.sdk.veui.ui.editing.toCheckable
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.LazyThreadSafetyMode

/**
 * Holds no media or effect data itself: clips live in timelineManager, effects and their selection
 * in effectsManager, and playback in videoPlayerHelper. This class decides the order of calls
 * among them and records undo steps.
 */
internal class VideoEditorV2ViewModel(
    private val context: Context,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
    val confirmationDialogProvider: ConfirmationDialogProvider,
    val editorConfig: EditorConfig,
    private val thumbAspectProvider: ThumbAspectProvider,
    private val aspectsProvider: AspectsProvider,
    val timelineDurationFormatter: DurationFormatter,
    private val videoPlayerHelper: VideoPlayerStateHelper,
    internal val mediaContentProvider: ContentFeatureProvider<List<Uri>, Fragment>,
    private val exportHelper: ExportHelper,
    internal val thumbsHelper: ThumbsHelper,
    internal val timelineManager: TimelineManager,
    private val textHelper: TextHelper,
    internal val musicTrackProvider: ContentFeatureProvider<TrackData, Fragment>,
    val trackDataValidator: TrackDataValidator,
    internal val captionsProcess: CaptionsProcess,
    private val sessionHelper: EditorSessionHelper,
    private val voiceRecorderHelper: VoiceRecorderHelper,
    private val advancedAudioVolumeParamsProvider: AdvancedAudioVolumeParamsProvider,
    /**
     * [extraBundle] is extra data passed along with the track browser request
     */
    private val extraBundle: Bundle,
    internal val effectsManager: EffectsManager
) : EditorBaseViewModel() {

    /**
     * setViewState skips a new state equal to the current one, so data-class states compare by
     * their fields and object states by identity. Add states carry the position where adding
     * began, which obtainStartEffectPosition reads. Edit states carry the effect and a replace
     * flag.
     */
    sealed class ViewState {

        data class AddColor(val startPositionMs: Long) : ViewState() {

            override fun toString(): String {
                return "AddColor(startPositionMs = $startPositionMs)"
            }
        }

        /**
         * replace is true only when entered through a Replace action in loadCheckableEffects.
         * applyEffect and findStateForSelectedEffect build it with the default false, and effect
         * may be null when applyEffect committed nothing.
         */
        data class EditColor internal constructor(val effect: TimedEffect?, val replace: Boolean = false) : ViewState() {

            override fun toString(): String {
                return "EditColor(replace=$replace, ${effect?.debugPretty()})"
            }
        }

        data class AddVisual(val startPositionMs: Long) : ViewState() {

            override fun toString(): String {
                return "AddVisual(startPositionMs = $startPositionMs)"
            }
        }

        data class EditVisual internal constructor(val effect: TimedEffect?, val replace: Boolean = false) : ViewState() {

            override fun toString(): String {
                return "EditVisual(replace=$replace, ${effect?.debugPretty()})"
            }
        }

        data class AddMask(val startPositionMs: Long) : ViewState() {

            override fun toString(): String {
                return "AddMask(startPositionMs = $startPositionMs)"
            }
        }

        data class EditMask internal constructor(val effect: TimedEffect?, val replace: Boolean = false) : ViewState() {

            override fun toString(): String {
                return "EditMask(replace=$replace, ${effect?.debugPretty()})"
            }
        }

        /**
         * The same data instance is kept while the state lasts, and playEffectInternal writes the
         * chosen effect's uri into it.
         */
        data class AddTransition(val playerPositionMs: Long, val data: TransitionData) :
            ViewState() {

            override fun toString(): String {
                return "AddTransition(playerPositionMs = $playerPositionMs ms, data = $data)"
            }
        }

        object AddSticker : ViewState() {

            override fun toString(): String {
                return "AddSticker"
            }
        }

        /**
         * onAddText passes empty text with a default style, and onEditText passes the selected
         * text effect's text and its current style.
         */
        data class EditText(val textToEdit: TextHelper.TextToEdit? = null) : ViewState()

        object AddText : ViewState() {

            override fun toString(): String {
                return "AddText"
            }
        }

        object EditPixelation : ViewState() {

            override fun toString(): String {
                return "EditPixelation"
            }
        }

        object AddCaptions : ViewState() {

            override fun toString(): String {
                return "AddCaptions"
            }
        }

        object EditCaptions : ViewState() {

            override fun toString(): String {
                return "EditCaptions"
            }
        }

        object EditVolume : ViewState() {

            override fun toString(): String {
                return "EditVolume"
            }
        }

        /**
         * effect is null when discardVolume returns here and is the selected track when
         * findStateForSelectedEffect builds the state. toString prints only the name, so log lines
         * omit the action list.
         */
        data class EditAudio(
            val adjustEffect: Boolean = false,
            val effect: EditorMusicEffect?,
            val actions: List<MusicAction>
        ) : ViewState() {

            override fun toString(): String {
                return "EditAudio"
            }
        }

        data class EditVoice(val actions: List<MusicAction>) : ViewState() {

            override fun toString(): String {
                return "EditVoice"
            }
        }

        object EditVideoRanges : ViewState() {

            override fun toString(): String {
                return "EditVideoRanges"
            }
        }

        object RecordVoice : ViewState() {

            override fun toString(): String {
                return "RecordVoice"
            }
        }

        /**
         * The initial value of viewState and the target of resetViewState. isViewStateDefault
         * compares against this single instance.
         */
        object Default : ViewState() {

            override fun toString(): String {
                return "Default"
            }
        }
    }

    private companion object {
        private const val TAG = "VEV2VM"
    }

    /**
     * Set by createRequestTrackBundle and cleared only by resetTrackReplaceState. handleTrack
     * reads it to choose replace or insert, and deleteSelectedEffect passes it to
     * removeSelectedEffect, including inside its redo lambda, where the value at redo time
     * applies.
     */
    internal var inReplaceState: Boolean = false
    /**
     * Non-null while music effects are being forwarded to the player. onCreate starts a collector
     * only when this is null, and stopProcessing and release cancel it and null it so the next
     * onCreate starts a fresh one.
     */
    private var musicEffectsCollectorJob: Job? = null
    /**
     * The last position given to setTimelinePosition. It is separate from playerPositionMs, which
     * reads the player flow, and it drives canAddEffect, the Add state positions and where a new
     * track is inserted.
     */
    private var timelinePositionMs: Long = 0L

    // region LiveData
    val playerPlayingData = videoPlayerHelper.playingData
    /**
     * These Event objects are created once and the same instance is posted on each failure.
     */
    internal val unavailableAtPositionEvent = Event(R.string.msg_position_unavailable)
    private val noFreeClipFiltersEvent = Event(R.string.msg_no_free_clip_for_filters)
    private val noFreeClipMasksEvent = Event(R.string.msg_no_free_clip_for_masks)
    /**
     * Receives resource ids of error messages. stopProcessing posts Event(0) to replace any
     * pending message.
     */
    internal val _addEffectErrorData = MutableLiveData<Event<Int>>()
    /**
     * Written with both setValue and postValue. A posted value is applied later on the main
     * thread, so it can overwrite a state set directly in the meantime.
     */
    val viewState = MutableLiveData<ViewState>(ViewState.Default)

    /**
     * Read by the availableEffectTypes initializer below during construction, so the lazy value is
     * created while the object is built, on the constructing thread.
     */
    private val license: License by lazy(LazyThreadSafetyMode.NONE) {
        License.instance
    }

    /**
     * Computed once from the license and config. effectTypeList is rebuilt from it with
     * toCheckable, marking the given type or none.
     */
    private val availableEffectTypes = EffectType.actions(license, editorConfig)
    val effectTypeList = MutableLiveData(availableEffectTypes.toCheckable(null))
    val durationStatusData = MutableLiveData<DurationStatus>()

    private val _thumbsVideoData = MutableLiveData<VideoPlaylist>()

    val nextActionData = exportHelper.nextActionData
    val captionsNotAvailableEvent = MutableLiveData<Event<Unit>>()
    val timelineThumbBitmapData = thumbsHelper.timelineThumbsData
    val checkableListEffectData = effectsManager.checkableListEffectData
    /**
     * Width of the visible timeline in ms, starting from the config and replaced by
     * setTimelineDuration. handlePlayerPosition uses half of it on each side of the playhead.
     */
    private var timelineDurationMs = editorConfig.trimmerTimelineOneScreenDurationMs
    val nextActionErrors = exportHelper.errorMessage
    val errorMessageData = MutableLiveData<Event<String>>()
    val screenViewportData = videoPlayerHelper.screenViewportData
    val selectedEffectData: LiveData<TimedEffect?> = effectsManager.selectedEffectData

    val textColorList = textHelper.colorsData
    val textTypefacesList = textHelper.typefacesData
    val currentEditorTextViewState = textHelper.textViewStyleData

    val addEffectErrorData: LiveData<Event<Int>>
        get() = _addEffectErrorData

    val viewStateValue: ViewState?
        get() = viewState.value

    /**
     * Resolved on first use with a fixed 9:16 ratio that does not depend on the session's aspect
     * settings. The same size is passed to every effect creation and to timelineManager.prepare.
     */
    val preferredVideoSize: Size by lazy(LazyThreadSafetyMode.NONE) {
        mediaSizeResolver.resolveSize(
            videoResolution = mediaResolutionProvider.provideOptimalEditorVideoSize(),
            aspectRatio = EditorAspectSettings._9_16.aspectRatio
        )
    }

    private val selectedEffectValue: TimedEffect?
        get() = selectedEffectData.value

    val timelineThumbParams = thumbsHelper.timelineThumbParams

    /**
     * Reads the StateFlow's current value directly, so it always has a value. playerPositionData
     * can be null, because asLiveData collects only while the LiveData has active observers.
     */
    val playerPositionMs: Long
        get() = videoPlayerHelper.positionFlow.value

    internal val timelineVideoRecordRanges: List<VideoRecordRange>
        get() = timelineManager.videoRecords

    /**
     * Null when nothing is selected or the selection is not a music effect, so volume and audio
     * paths do nothing in that case.
     */
    private val selectedAudioTrack: EditorMusicEffect?
        get() = selectedEffectValue as? EditorMusicEffect

    val session: EditorSessionV2?
        get() = sessionHelper.getSessionV2()

    val undoRedoStateData: LiveData<UndoRedoManager.State>
        get() = _undoRedoStateData

    val selectedVideoData = MutableLiveData<VideoRecordRange?>(null)
    val playerPositionData: LiveData<Long> = videoPlayerHelper.positionFlow.asLiveData()
    val voiceRecordingStatusData = voiceRecorderHelper.recordingStatusData

    /**
     * Every emission of effectsManager.contentData first pushes its playback effects to the
     * player, and a null emission clears them with an empty Effects(). MediatorLiveData runs its
     * sources only while it has an active observer, so the player gets these updates only while
     * contentData is observed.
     */
    val contentData = MediatorLiveData<EditorV2EffectsContent>().apply {
        addSource(effectsManager.contentData) {
            videoPlayerHelper.setEffects(it?.playbackEffects ?: Effects())
            value = it
        }
    }

    /**
     * Passes the clip ranges and the seek position to the player. The Long position is narrowed
     * with toInt().
     */
    internal fun onVideoChanged(playlist: VideoPlaylist) {
        SdkLogger.debugInternal(TAG, "Video playlist changed")
        videoPlayerHelper.setVideoRanges(playlist.videos, playlist.seekPositionMs.toInt())
    }

    /**
     * Its value comes from the timelineManager source handler. Emissions of _thumbsVideoData only
     * forward the playlist to the player and do not set this LiveData's value.
     */
    val videoPlaylistData = MediatorLiveData<VideoPlaylist>().apply {
        addSource(timelineManager.videoPlaylistData, VideoPlaylistDataHandler(this, this@VideoEditorV2ViewModel))
        addSource(_thumbsVideoData) { p -> onVideoChanged(p) }
    }

    private val undoRedoManager = UndoRedoManager()
    /**
     * The initial state (false, false) matches the empty manager, so undo and redo start disabled
     * before any pushUndo.
     */
    private val _undoRedoStateData = MutableLiveData(UndoRedoManager.State(false, false))

    /**
     * True while the playlist has fewer clips than maxMediaSources. For example, with a maximum of
     * 10, nine clips give true and ten give false; createMediaRequestContentBundle uses the same
     * difference as the gallery limit.
     */
    val canAddNewSources = Transformations.map(videoPlaylistData) {
        it.videos.size < editorConfig.maxMediaSources
    }

    /**
     * This list and the four below it are recomputed by their handler objects on every change of
     * the selected effect.
     */
    val effectsTypeActionList = MediatorLiveData<List<EditEffectAction>>().apply {
        addSource(selectedEffectData, EffectsTypeActionListUpdater(this))
    }

    val stickerActionList = MediatorLiveData<List<StickerEffectAction>>().apply {
        addSource(selectedEffectData, StickerActionListHandler(this))
    }

    val pixelationActionList = MediatorLiveData<List<PixelationEffectAction>>().apply {
        addSource(selectedEffectData, PixelationActionListObserver(this))
    }

    val captionActionList = MediatorLiveData<List<CaptionAction>>().apply {
        addSource(selectedEffectData, CaptionActionListUpdater(this))
    }

    val textActionList = MediatorLiveData<List<TextEffectAction>>().apply {
        addSource(selectedEffectData, TextActionListHandler(this))
    }

    /**
     * distinctUntilChanged drops repeated equal selections, so selecting the same clip again does
     * not rebuild the trimmer actions.
     */
    val trimmerActionList = MediatorLiveData<List<TrimmerAction>>().apply {
        addSource(Transformations.distinctUntilChanged(selectedVideoData), TrimmerActionListHandler(this))
    }

    /**
     * Built once and reused. States made from this list, or from voiceActions, compare equal
     * across calls, so setViewState does not re-emit the same audio or voice state.
     */
    internal val audioActions: List<MusicAction> = listOf(
        MusicAction.Add(),
        MusicAction.Adjust(),
        MusicAction.EditVolume(),
        MusicAction.Replace(),
        MusicAction.Delete()
    )

    /**
     * A voice-over gets only volume editing and deletion, without the add, adjust and replace
     * actions of music tracks.
     */
    private val voiceActions: List<MusicAction> = listOf(
        MusicAction.EditVolume(),
        MusicAction.Delete()
    )

    // endregion

    private val v2Extras = Bundle().apply {
        // Sent as the extras bundle of every export request from prepareExport.
        putBoolean("EXTRA_USE_EDITOR_V2", true)
    }

    /**
     * Captured from timelineManager when the view model is built and called by splitSelectedVideo
     * when a split fails. Assigning a new lambda here changes that handler without touching
     * timelineManager.
     */
    internal var onSplitUnavailable: () -> Unit = timelineManager.onSplitUnavailable

    init {
        SdkLogger.debugInternal(TAG, "init")
        // The position collector runs for the view model's whole lifetime on viewModelScope. An
        // empty context keeps the scope's main dispatcher.
        viewModelScope.launch(EmptyCoroutineContext) { videoPlayerHelper.positionFlow.collect(PlayerPositionCollector(this@VideoEditorV2ViewModel)) }
        // Runs once per view model, before any text editing can start.
        textHelper.prepare()
    }

    fun saveChanges() {
        viewModelScope.launch(Dispatchers.IO) {
            // The save runs on the IO dispatcher, and this call returns before it finishes.
            SaveChangesCoroutine(this@VideoEditorV2ViewModel)()
        }
    }

    fun handleCheckableEffectType(type: EffectType?) {
        // Uses postValue, so it can be called from any thread. setViewState calls it with null on
        // every state change, which clears the highlighted effect type.
        effectTypeList.postValue(availableEffectTypes.toCheckable(type))
    }

    fun provideTimeEffects(): List<VideoEffectProvider<EffectDrawable>> {
        return effectsManager.editorEffects.time
    }

    private fun highlightEditableVideo() {
        val videos = timelineVideoRecordRanges
        val positionMs = playerPositionMs
        SdkLogger.debug(TAG, "highlightEditableVideo position = $positionMs")
        // Selects the clip under the playhead, otherwise the first clip; with no clips the
        // selection becomes null.
        selectVideo(videos.findPlayingVideo(positionMs) ?: videos.firstOrNull())
    }

    fun onCreate(initialSession: EditorSessionV2, useLastSavedSession: Boolean, surfaceHolder: SurfaceHolder) {
        SdkLogger.debugInternal(TAG, "onCreate useLastSavedSession = $useLastSavedSession")
        // Uses the stored session only when asked and when one exists; otherwise it falls back to
        // initialSession.
        val editorSession = (if (useLastSavedSession) session else initialSession) ?: initialSession
        val startTimeMs = SystemClock.elapsedRealtime()
        // Restores the mode that fits the current effect selection. The selection lives in
        // effectsManager and is kept when the screen is recreated while this view model stays
        // alive.
        setViewState(findStateForSelectedEffect(selectedEffectValue))
        // The player is prepared with the surface and aspect settings before
        // timelineManager.prepare loads the clips.
        videoPlayerHelper.prepare(surfaceHolder, editorSession.aspectSettings)
        // The start of the selected music effect, or 0 when no music effect is selected, is passed
        // to timelineManager.prepare.
        val audioStartMs = (selectedEffectValue as? EditorMusicEffect)?.startOnTimelineMs ?: 0L
        val preparedVideos = timelineManager.prepare(editorSession, preferredVideoSize, supportsAudioBrowser(), audioStartMs)
        // The duration is published synchronously here, while effects are restored on the IO
        // dispatcher afterwards.
        notifyDurationChanges()
        SdkLogger.debug(TAG, "Primary init time = ${SystemClock.elapsedRealtime() - startTimeMs}")
        viewModelScope.launch(Dispatchers.IO) {
            restoreEffectsCoroutine(preparedVideos)
        }
        // Collect music effects only once per editor session
        if (musicEffectsCollectorJob == null) {
            // Launched with no extra context, so the collector runs on viewModelScope's main
            // dispatcher.
            musicEffectsCollectorJob = viewModelScope.launch {
                effectsManager.musicEffectsFlow.collect { musicEffects ->
                    videoPlayerHelper.setMusicEffects(musicEffects)
                }
            }
        }
    }

    fun stopProcessing() {
        SdkLogger.debug(TAG, "Stop processing")
        // Stops forwarding music effects to the player until onCreate starts the collector again.
        musicEffectsCollectorJob?.cancel()
        musicEffectsCollectorJob = null
        _addEffectErrorData.postValue(Event(0))
        thumbsHelper.stopVideoThumbsThread()

        // Keep the selection while audio is selected or being edited
        if (viewStateValue !is ViewState.EditAudio && selectedEffectValue !is EditorMusicEffect) {
            // removeEffectSelection also resets the view state to Default and clears the clip
            // selection.
            removeEffectSelection()
        }
    }

    fun undo() {
        SdkLogger.debug(TAG, "undo effects")
        // Null means there is nothing to undo. The flag state is published before the command
        // runs.
        val action = undoRedoManager.undo()
        notifyUndoRedo()

        if (action == null) {
            resetViewState()
        } else {
            action.undoCommand()
        }
    }

    fun redo() {
        SdkLogger.debug(TAG, "redo effects")
        // redoCommand returns a Boolean that is ignored here; only addVideoRanges and
        // splitSelectedVideo check it, and only on their first run.
        val action = undoRedoManager.redo()
        notifyUndoRedo()

        if (action == null) {
            resetViewState()
        } else {
            action.redoCommand.invoke()
        }
    }

    fun release(surfaceHolder: SurfaceHolder, clearSession: Boolean) {
        // Order: stop the music collector, drop the undo history, release the player, clear
        // effects and timeline. When clearSession is false the stored session stays available for
        // a later onCreate that uses the last saved session.
        SdkLogger.debug(TAG, "Release editor v2 session. Clear session = $clearSession")
        musicEffectsCollectorJob?.cancel()
        musicEffectsCollectorJob = null
        undoRedoManager.clear()
        videoPlayerHelper.release(surfaceHolder)
        effectsManager.clear()
        timelineManager.clear()

        if (clearSession) {
            sessionHelper.clearEditorSessionV2()
        }
    }

    fun togglePlay() {
        SdkLogger.debug(TAG, "toggle play")
        videoPlayerHelper.togglePlay()
    }

    fun pauseVideo() {
        videoPlayerHelper.play(false)
    }

    fun createMediaRequestContentBundle(): Bundle {
        // For example, a limit of 5 with 3 clips in the playlist allows 2 more; a playlist with no
        // value allows the full limit.
        val remainingSources = editorConfig.maxMediaSources - (videoPlaylistData.value?.videos?.size ?: 0)
        // The list may be empty when the config allows neither video nor images.
        val requiredMediaTypes = mutableListOf<MediaType>().apply {
            if (editorConfig.gallerySupportsVideo) {
                add(MediaType.Video)
            }
            if (editorConfig.gallerySupportsImage) {
                add(MediaType.Image)
            }
        }

        return ProvideMediaContentContract.createBundle(
            mode = OpenGalleryMode.ADD_TO_VIDEO_EDITING,
            types = requiredMediaTypes,
            maxCount = remainingSources,
            supportedFormats = SupportedMediaResourceType.VIDEO.supportedFormats,
            supportsEditorV2 = true
        )
    }

    fun prepareExport(
        preview: Boolean,
        onActionNext: (preview: Boolean, draft: Draft?) -> Unit
    ) {
        SdkLogger.debug(TAG, "prepareExport preview = $preview")
        // Volume, music and playback effects come from effectsManager and the clips from the
        // current playlist value, or an empty list when there is none.
        val exportBundle = effectsManager.getExportBundle()
        // Drafts are not saved, and the player is released only for the final export, not for a
        // preview.
        exportHelper.prepareExport(
            preview = preview,
            videoRanges = VideoRangeList(videoPlaylistData.value?.videos ?: emptyList()),
            saveDrafts = false,
            onActionNext = onActionNext,
            releasePlayer = !preview,
            extras = v2Extras,
            musicEffects = exportBundle.musicEffects,
            videoVolume = exportBundle.videoVolume,
            effects = exportBundle.playbackEffects
        )
    }

    fun updateVideo(newVideo: VideoRecordRange) {
        // Clips are matched by mediaId, and the undo step restores the instance found here.
        val previousVideo = timelineManager.videoRecords.find { it.mediaId == newVideo.mediaId }
        if (previousVideo == null) {
            SdkLogger.warning(TAG, "Cannot update video: not found")
            return
        }

        val redoCommand = {
            timelineManager.updateVideo(newVideo)
            selectVideo(newVideo)
            notifyDurationChanges()
            true
        }

        val undoCommand = {
            timelineManager.updateVideo(previousVideo)
            selectVideo(previousVideo)
            notifyDurationChanges()
            Unit
        }

        // The history entry is pushed before the change is first applied, and that first run
        // ignores the Boolean result.
        pushUndo(
            UndoRedoManager.Action(
                effect = null,
                undoCommand = undoCommand,
                redoCommand = redoCommand
            )
        )
        redoCommand.invoke()
    }

    fun addVideoRanges(newVideos: List<VideoRecordRange>) {
        SdkLogger.debug(TAG, "addVideoRanges")
        // Captured once, so undo deletes the added clips using the position from the time they
        // were added, not the current one.
        val videoPositionMs = playerPositionMs
        val previousVideo = selectedVideoData.value

        val redoCommand = AddVideoRangesRedoCommand(newVideos, this, videoPositionMs)

        // Deletes exactly the list that was added, then restores the earlier clip selection. With
        // no earlier selection the screen goes back to Default.
        val undoCommand = {
            timelineManager.deleteVideo(newVideos, videoPositionMs.toInt(), null)
            if (previousVideo == null) {
                resetViewState()
            } else {
                setViewState(ViewState.EditVideoRanges)
                selectVideo(previousVideo)
            }
            notifyDurationChanges()
            invalidateTimelineThumbnails()
            Unit
        }

        // The redo command runs first, and the history entry is pushed only when it reports
        // success.
        if (redoCommand.invoke()) {
            pushUndo(
                UndoRedoManager.Action(
                    effect = null,
                    undoCommand = undoCommand,
                    redoCommand = redoCommand
                )
            )
        }
    }

    fun discardVolume(volume: Int?, video: Boolean) {
        SdkLogger.debug(TAG, "Discard volume = $volume, video = $video")
        // Only audio returns to its editing state, voice-over or music chosen by the selected
        // track's type. Video volume keeps the current mode.
        if (!video) {
            // Return to the audio editing state
            viewState.value = if (selectedAudioTrack?.type == MusicEffectType.VOICE) {
                ViewState.EditVoice(voiceActions)
            } else {
                ViewState.EditAudio(effect = null, actions = audioActions)
            }
        }
        // Applies the given volume, so callers can pass the value to restore.
        handleVolume(volume, video)
    }

    /**
     * Returns null for a voice-over or a non-music selection, so only music tracks can be
     * adjusted.
     */
    fun requestAdjustTrack(): EditorMusicEffect? {
        val selectedEffect = selectedEffectValue as? EditorMusicEffect
        return if (selectedEffect?.type == MusicEffectType.VOICE) {
            null
        } else {
            selectedEffect
        }
    }

    fun handleVolume(volume: Int?, video: Boolean) {
        SdkLogger.debug(TAG, "Handle volume = $volume, video = $video")
        when {
            volume == null -> {} // Nothing to do
            video -> {
                // The UI volume is converted once and sent to both the player and the effects
                // state so playback and export stay in step.
                val playbackVolume = volume.asSystemAudioVolume()
                videoPlayerHelper.setVideoVolume(playbackVolume)
                effectsManager.setVideoVolume(playbackVolume)
            }
            else -> {
                val playbackVolume = volume.asSystemAudioVolume()
                // Stores a copy of the selected track with the new volume, then tells the player;
                // with no music selected nothing changes.
                selectedAudioTrack?.let {
                    val effect = it.copy(volume = playbackVolume)
                    effectsManager.updateEffect(effect)
                    videoPlayerHelper.updateMusicEffect(effect)
                }
            }
        }
    }

    fun supportsAudioBrowser(): Boolean {
        // The simple track provider has no music browser
        return musicTrackProvider !is SimpleMusicTrackProvider
    }

    fun createRequestTrackBundle(replaceTrack: Boolean): Bundle {
        SdkLogger.debug(TAG, "createRequestTrackBundle, replace = $replaceTrack")
        // Playback is paused and replace mode is recorded before the track browser opens.
        // handleTrack reads that mode when the result comes back.
        videoPlayerHelper.play(false)
        inReplaceState = replaceTrack
        return ProvideTrackContract.createBundle(
            TrackType.TRACK,
            null,
            500L,
            durationStatusData.value?.valueMs ?: 500L,
            false,
            playerPositionMs,
            extraBundle
        )
    }

    fun handleTrack(track: TrackData) {
        SdkLogger.debug(TAG, "handleTrack = $inReplaceState, track = $track")
        if (inReplaceState) {
            // In replace mode the new track takes over the old one's span. For example, an old
            // track at 4000 ms lasting 3000 ms gives fromMs 4000, toMs 7000 and insertion at 4000.
            val effect = selectedEffectValue
            val startOnTimelineMs = effect?.startOnTimelineMs ?: 0L
            val durationMs = effect?.effectDurationMs ?: 0L
            // Deleted while inReplaceState is still true. This records an undo step and resets the
            // view state before the new track is added.
            deleteSelectedEffect()
            val newTrack = track.copy(
                fromMs = startOnTimelineMs,
                toMs = startOnTimelineMs + durationMs
            )
            handleTrackInternal(track = newTrack, position = startOnTimelineMs, replace = true)
        } else {
            // New tracks are inserted at the last timeline position reported through
            // setTimelinePosition, unchanged.
            handleTrackInternal(track = track, position = timelinePositionMs, replace = false)
        }
    }

    fun resetTrackReplaceState() {
        SdkLogger.debug(TAG, "resetTrackReplaceState")
        inReplaceState = false
    }

    fun setTimelineDuration(durationMs: Long) {
        SdkLogger.debug(TAG, "setTimelineDuration = $durationMs ms")
        timelineDurationMs = durationMs
    }

    fun prepareEditVolume(isVideo: Boolean): AdvancedAudioVolumeParams {
        SdkLogger.debug(TAG, "openVideoVolume isVideo = $isVideo")
        // Video params are built from all clips plus the current video and extra volumes; audio
        // params come from the selected track, which may be null.
        val audioVolumeParams = if (isVideo) {
            advancedAudioVolumeParamsProvider.provideForVideo(
                videoRecords = timelineVideoRecordRanges,
                playtimeVolume = effectsManager.getVideoVolume(),
                audioEffectsVolume = effectsManager.getAdditionalVolume()
            )
        } else {
            advancedAudioVolumeParamsProvider.provideForAudio(selectedAudioTrack)
        }
        // Clip selection is cleared while the volume panel is open. onCloseEditVolume or
        // discardVolume leave this mode.
        selectVideo(null)
        viewState.value = ViewState.EditVolume
        return audioVolumeParams
    }

    fun onAddCaptions(restart: Boolean) {
        SdkLogger.debug(TAG, "onAddCaptions, restart = $restart")
        if (restart) {
            // A restart drops every existing caption, without an undo step, before the captions
            // screen opens.
            deleteAllCaptions()
        }
        viewState.value = ViewState.AddCaptions
    }

    fun onEditCaptions() {
        SdkLogger.debug(TAG, "onEditCaptions")
        viewState.value = ViewState.EditCaptions
    }

    fun onCloseEditVolume(video: Boolean) {
        SdkLogger.debug(TAG, "onCloseEditVolume video = $video")
        val newState = if (video) {
            // Closing the video volume panel selects the clip under the playhead and returns to
            // clip editing.
            highlightEditableVideo()
            ViewState.EditVideoRanges
        } else {
            // Closing the audio volume panel returns to whichever mode fits the current selection.
            findStateForSelectedEffect(selectedEffectValue)
        }
        setViewState(newState)
    }

    fun discardEffect(effect: TimedEffect?) {
        // Add modes go back to Default. Edit modes reselect the effect their state holds, and
        // other modes keep the current state.
        effectsManager.discardEffect(effect)
        when (val state = viewStateValue) {
            is ViewState.AddColor,
            is ViewState.AddVisual,
            is ViewState.AddMask,
            is ViewState.AddTransition -> resetViewState()
            is ViewState.EditColor -> effectsManager.selectEffect(state.effect)
            is ViewState.EditVisual -> effectsManager.selectEffect(state.effect)
            is ViewState.EditMask -> effectsManager.selectEffect(state.effect)
            else -> {}
        }
    }

    fun applyTransitionToAll(effect: Effect) {
        val transitions = videoPlaylistData.value?.transitions
        if (transitions.isNullOrEmpty()) {
            SdkLogger.warning(TAG, "Cannot apply transition to all: empty transitions!")
        } else {
            // Existing transitions are removed first, even when the clear effect was chosen, so
            // that choice removes every transition.
            effectsManager.removeTransitions()
            // Don't apply any actions if clear effect is selected
            if (effect.provider !is EmptyTransitionEffectProvider) {
                // Each joint is handled on its own: a joint with no valid range posts an error,
                // but the loop continues, so some joints can get the transition and others not.
                transitions.forEach { data ->
                    // set effect Uri manually
                    data.uri = effect.effectUri
                    val effectParams = timelineManager.createPlayRangeParams(
                        effect = effect,
                        playerPositionMs = 0L,
                        transitionVideoRecord = timelineManager.findTransitionVideoRecord(data),
                        editableEffect = null
                    )

                    if (effectParams == null) {
                        _addEffectErrorData.postValue(unavailableAtPositionEvent)
                    } else {
                        effectsManager.addTransition(effect, effectParams, preferredVideoSize)
                    }
                }
            }
            // An empty transition list only logs a warning and keeps the current state.
            resetViewState()
        }
    }

    fun applyEffect(effect: Effect, initialEffect: TimedEffect?) {
        // Returns the committed effect, or null when nothing was committed, and only a committed
        // effect gets a history entry.
        val newEffect = effectsManager.applyEffect(initialEffect)
        if (newEffect != null) {
            // Undo removes the new effect and tells the manager whether it replaced one. A
            // replaced effect is set back and its editing mode restored; otherwise the screen
            // returns to Default.
            val undoAction = {
                effectsManager.removeEffect(newEffect, initialEffect != null)
                if (initialEffect == null) {
                    resetViewState()
                } else {
                    effectsManager.setEffect(initialEffect)
                    setViewState(findStateForSelectedEffect(initialEffect))
                }
                Unit
            }

            val redoAction = ApplyEffectAction(initialEffect, this, newEffect)

            pushUndo(
                UndoRedoManager.Action(
                    effect = newEffect,
                    undoCommand = undoAction,
                    redoCommand = redoAction
                )
            )
        }

        // The empty Uri goes straight back to Default. Other effects open an edit mode chosen by
        // typeId, using postValue, so the state change is applied later.
        if (effect.effectUri == Uri.EMPTY) {
            resetViewState()
        } else {
            // Effect type ids: 1000 - color, 2001 - visual, 1001 - mask
            when (effect.typeId) {
                1000 -> viewState.postValue(
                    ViewState.EditColor(
                        effect = newEffect
                    )
                )
                2001 -> viewState.postValue(
                    ViewState.EditVisual(
                        effect = newEffect
                    )
                )
                1001 -> viewState.postValue(
                    ViewState.EditMask(
                        effect = newEffect
                    )
                )
                // This id clears the effect selection and leaves the screen in Default, and any id
                // not listed keeps the current state.
                2007 -> removeEffectSelection().also {
                    resetViewState()
                }
                else -> {}
            }
        }
    }

    fun onCloseCheckableEffects(replace: Boolean) {
        // The null list hides the effect picker before the mode is chosen.
        checkableListEffectData.postValue(null)

        var backState = viewStateValue
        SdkLogger.debug(TAG, "onCloseCheckableEffects state = $backState, replace = $replace")
        effectsManager.closeMaskEffects()

        // Add modes fall back to Default, and Edit modes are set again, which changes nothing but
        // clears the type highlight. Any other mode is left as it is, and the replace flag is only
        // logged.
        backState = when {
            backState is ViewState.AddColor ||
                backState is ViewState.AddVisual ||
                backState is ViewState.AddMask ||
                backState is ViewState.AddTransition -> {
                ViewState.Default
            }
            backState is ViewState.EditMask ||
                backState is ViewState.EditVisual  ||
                backState is ViewState.EditColor -> {
                backState
            }
            else -> null
        }

        backState?.let {
            setViewState(it)
        }

        // Ends the preview range that playEffectInternal started with playRange.
        videoPlayerHelper.resetRange()
    }

    fun setTimelineThumbParams(params: ThumbParams) {
        thumbsHelper.setTimelineThumbParams(timelineVideoRecordRanges, params, playerPositionMs)
    }

    fun provideThumbAspect(): Float {
        // A fixed thumb aspect uses its own ratio, while the by-video aspect uses the default
        // aspect settings from aspectsProvider.
        val aspectRatio = when (val aspect = thumbAspectProvider.provide()) {
            is ThumbAspect.Fixed -> aspect.aspectRatio.aspect
            is ThumbAspect.ByVideo -> aspectsProvider.provide().default.aspectRatio.aspect
        }
        return aspectRatio.toFloat()
    }

    fun getMaxSelectedEffectDurationMs(): Long {
        // Value is required only for audio effects
        return (selectedEffectValue as? EditorMusicEffect)?.sourceDurationMs ?: 0L
    }

    fun getVideoTimelineDurationMs(): Long = timelineManager.calculateTotalDuration()

    fun onTimelineActionStarted() {
        SdkLogger.debug(TAG, "onTimelineActionStarted")
        // Pause player when timeline action starts
        pauseVideo()
    }

    fun changeTextAlign(align: TextOnVideoAlignment) {
        textHelper.changeTextAlign(align)
    }

    fun changeTextFillBackground(isTextFillBackground: Boolean) {
        textHelper.changeFillBackground(isTextFillBackground)
    }

    fun handleTextDone(editTextInputText: AutoSizeEditText, textBackgroundPadding: Float, textBackgroundRadius: Float) {
        val text = editTextInputText.text?.toString().orEmpty()
        SdkLogger.debug(TAG, "handleTextDone text = $text")
        // Blank input removes the selected text effect only when its stored text is also blank,
        // with no undo step. Otherwise the selected effect keeps its old text and its mode is
        // restored.
        if (text.isBlank()) {
            // Remove the selected text effect if its text is blank as well
            if ((selectedEffectValue as? ObjectEffect.TextEffect)?.appearanceParams?.text?.isBlank() == true) {
                effectsManager.removeSelectedEffect()
                resetViewState()
            } else {
                setViewState(findStateForSelectedEffect(selectedEffectValue))
            }
        } else {
            // textHelper updates the effect stored in previousTextEffect, set by onEditText, or
            // adds a new one when onAddText cleared it; a null result means no room at this
            // position.
            val newEffect = textHelper.addOrUpdateTextEffect(
                autoSizeEditText = editTextInputText,
                value = text,
                bgHorizontalPadding = textBackgroundPadding,
                bgVerticalPadding = textBackgroundRadius,
                preferredVideoSize = preferredVideoSize
            )

            if (newEffect == null) {
                _addEffectErrorData.postValue(unavailableAtPositionEvent)
            } else {
                // Undo removes the new effect and resets the screen, and redo sets the effect
                // again in text mode.
                val undoAction = {
                    effectsManager.removeEffect(newEffect)
                    resetViewState()
                }
                val redoAction = {
                    setViewState(ViewState.AddText)
                    effectsManager.setEffect(newEffect)
                    true
                }

                pushUndo(
                    UndoRedoManager.Action(
                        effect = newEffect,
                        undoCommand = undoAction,
                        redoCommand = redoAction
                    )
                )
                setViewState(ViewState.AddText)
            }
        }
    }

    fun selectTextColor(color: Int) {
        textHelper.selectTextColor(color)
    }

    fun selectTypeface(typeface: TextOnVideoTypeface) {
        textHelper.selectTypeface(typeface)
    }

    fun deleteSelectedCaption() {
        SdkLogger.debug(TAG, "deleteSelectedCaption")
        // deleteSelectedEffect records an undo step and already resets the state, so a deleted
        // caption can be restored with undo.
        deleteSelectedEffect()
        resetViewState()
    }

    fun deleteAllCaptions() {
        SdkLogger.debug(TAG, "deleteAllCaptions")
        // No undo step is recorded, so removing all captions cannot be undone.
        effectsManager.removeCaptions()
        resetViewState()
    }

    fun handleChangedTimelineEffect(effect: TimedEffect) {
        SdkLogger.debug(TAG, "handleChangedTimelineEffect = $effect")
        // The mode is updated before the changed effect is stored in the manager.
        setViewState(findStateForSelectedEffect(effect))
        effectsManager.updateEffect(effect)

        // Undo restores whatever effect the latest history entry carries. Entries from clip edits
        // carry null, and entries about another effect carry that effect.
        var step = undoRedoManager.lastUndo()
        val initialEffect = step?.effect

        val undoAction = RestorePreviousEffectAction(initialEffect, this)
        val redoAction = {
            effectsManager.setEffect(effect)
            true
        }

        pushUndo(
            UndoRedoManager.Action(
                effect = effect,
                undoCommand = undoAction,
                redoCommand = redoAction
            )
        )
    }

    fun handleBoardActionEffect(effect: ObjectEffect?) {
        val state = viewStateValue
        SdkLogger.debug(TAG, "handleBoardActionEffect state = $state, effect = $effect")

        // A null effect from the board clears the effect selection.
        if (effect == null) {
            removeEffectSelection()
        } else {
            // Only text, sticker and blur effects get a fresh creation time. Other object effects
            // return null and are ignored.
            updateEffectWithNewTimestamp(effect)?.let { newEffect ->
                handleVideoTimelineSelection(videoRange = null)
                effectsManager.updateEffect(newEffect)
                setViewState(findStateForSelectedEffect(newEffect))
            }
        }
    }

    fun removeEffectSelection() {
        SdkLogger.debug(TAG, "removeEffectSelection")
        // The mode and clip selection are reset before the effect selection is cleared.
        resetViewState()
        effectsManager.selectEffect(null)
    }

    fun prepareVoiceRecord() {
        viewState.value = ViewState.RecordVoice
    }

    fun isViewStateDefault(): Boolean {
        // Compares against the Default object, so it is true only in the plain mode.
        return viewState.value == ViewState.Default
    }

    fun toggleVoiceRecording() {
        SdkLogger.debugInternal(TAG, "toggleVoiceRecording")
        // A null status counts as not recording, so the first call always starts a recording.
        if (voiceRecorderHelper.recordingStatusData.value != true) {
            // The remaining time sets the minimum room needed. For example, a total of 30000 ms
            // and a start at 12000 ms require 18000 ms at the new index.
            val videoDuration = durationStatusData.value?.valueMs ?: 0L
            // Falls back to 0 when the position LiveData has no value, for example while it has no
            // active observer.
            val startPosition = playerPositionData.value ?: 0L

            val startIndex = timelineManager.obtainNewIndex(
                startPositionMs = startPosition,
                minDurationMs = videoDuration - startPosition
            )

            // Start and stop both hand pushVoiceOver as the callback that adds the finished
            // recording.
            voiceRecorderHelper.startRecording(
                scope = viewModelScope,
                timelineIndex = startIndex,
                playerPositionData = playerPositionData,
                totalVideoDurationMs = durationStatusData.value?.valueMs ?: 0L,
                onComplete = ::pushVoiceOver
            )
        } else {
            voiceRecorderHelper.stopRecording(
                scope = viewModelScope,
                playerPositionData = playerPositionData,
                onComplete = ::pushVoiceOver
            )
            // After stopping, the stored video volume is applied to the player again.
            videoPlayerHelper.setVideoVolume(effectsManager.getVideoVolume())
        }
    }

    fun changeEffectSelection(effect: TimedEffect?) {
        // True means the effect is now selected. Selecting an effect clears the clip selection,
        // and false resets the screen.
        if (effectsManager.changeSelection(effect)) {
            SdkLogger.debug(TAG, "changeEffectSelection selected = $effect")
            selectVideo(null)
            setViewState(findStateForSelectedEffect(effect))
        } else {
            SdkLogger.debug(TAG, "changeEffectSelection unselect")
            resetViewState()
        }
    }

    fun updateEffectCoordinates(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        effectsManager.updateEffectCoordinates(effect, coordinatesParams)
    }

    fun setTimelinePosition(positionMs: Long, pauseVideo: Boolean) {
        // Stored here before the player gets it, because canAddEffect and track insertion read
        // this value.
        timelinePositionMs = positionMs
        videoPlayerHelper.setTimelinePosition(positionMs, pauseVideo)
    }

    fun handleVideoTimelineSelection(videoRange: VideoRecordRange?) {
        SdkLogger.debugInternal(TAG, "Handle video timeline selection = $videoRange")
        val currentSelectedMediaId = selectedVideoData.value?.mediaId
        // Tapping the selected clip again deselects it and resets the screen. Tapping another clip
        // clears the effect selection and switches to it in clip editing, and null with nothing
        // selected changes nothing.
        val videoToSelect = if (currentSelectedMediaId != null || videoRange != null) {
            if (videoRange?.mediaId != currentSelectedMediaId) {
                removeEffectSelection()
                viewState.value = ViewState.EditVideoRanges
                videoRange
            } else {
                resetViewState()
                null
            }
        } else {
            null
        }
        selectVideo(video = videoToSelect)
        // The selection can still be dropped here when the chosen clip lies outside the visible
        // window; playback is then paused.
        handlePlayerPosition(playerPositionMs)
        pauseVideo()
    }

    fun openTextEffectEditor() {
        // For TEXT this only pauses playback. Unlike TextEffectAction.Add, the editor then opens
        // without a canAddEffect check.
        handleEffectType(EffectType.TEXT)
        onAddText()
    }

    fun addPixelationEffect(type: ObjectEffect.BlurEffect.ShapeType) {
        SdkLogger.debug(TAG, "addPixelationEffect = $type")
        // The range is looked up at the player's current position, not at timelinePositionMs.
        val effectParams = timelineManager.createPlayRangeParams(
            effect = Effect("Pixelation", 2010),
            playerPositionMs = playerPositionMs,
            transitionVideoRecord = null,
            editableEffect = null
        )

        if (effectParams == null) {
            _addEffectErrorData.postValue(unavailableAtPositionEvent)
        } else {
            effectsManager.addPixelation(type, effectParams, preferredVideoSize)
            // The blur effect is added first and then the pixelation mode opens; with no range an
            // error is posted and the mode stays as it is.
            setViewState(ViewState.EditPixelation)
        }
    }

    fun containsCaptions(): Boolean {
        // Both checks must pass: captions exist, and the current clips pass caption validation.
        return effectsManager.containsCaptions() && captionsProcess.captionsProcessor.getCaptionsProcessingValidationType(timelineManager.videoRecords) == CaptionProcessingValidationType.AVAILABLE
    }

    fun prepareCaptionsProcessing(): Boolean {
        return prepareCaptionsProcessingInternal(timelineVideoRecordRanges)
    }

    fun getCropRequestParams(): Pair<ParcelUuid, AspectSettings?>? {
        // The selected clip's id is paired with the session's aspect settings, which may be null;
        // with no clip selected it returns null and logs a warning.
        return selectedVideoData.value?.mediaId?.let { mediaId ->
            Pair(mediaId, session?.aspectSettings)
        } ?: run {
            SdkLogger.warning(TAG, "Cannot prepare crop params: video is not specified")
            null
        }
    }

    fun playEffectInternal(effect: Effect, initialEffect: TimedEffect?) {
        val viewState = viewStateValue
        // Transition data is used only in the AddTransition mode, and writing its uri changes the
        // instance held by that state.
        val transitionData = if (viewState is ViewState.AddTransition) viewState.data else null
        // set effect Uri manually
        transitionData?.uri = effect.effectUri
        val params = playEffectInternal(
            effect = effect,
            startOnTimelineMs = obtainStartEffectPosition(initialEffect),
            editableEffect = initialEffect,
            transition = timelineManager.findTransitionVideoRecord(transitionData)
        )
        if (params == null) {
            // Effect type ids: 1000 - color, 1001 - mask
            val event = when (effect.typeId) {
                1000 -> noFreeClipFiltersEvent
                1001 -> noFreeClipMasksEvent
                else -> unavailableAtPositionEvent
            }
            _addEffectErrorData.postValue(event)
        } else {
            // Only the preview range of the effect is played.
            videoPlayerHelper.playRange(
                params.startPlaybackPositionMs,
                params.endPlaybackPositionMs
            )
        }
    }

    fun handleEffectAction(action: ActionItem) {
        SdkLogger.debug(TAG, "handleEffectAction = $action")
        // Volume actions leave playback running; every other action pauses it first.
        if (action !is TrimmerAction.EditVolume && action !is MusicAction.EditVolume) {
            pauseVideo()
        }
        // Actions not listed here, such as adding or replacing music, do nothing in this method
        // beyond the pause.
        when (action) {
            is StickerEffectAction.Delete -> deleteSelectedEffect()
            is TextEffectAction.Add -> {
                if (canAddEffect(EffectType.TEXT)) {
                    onAddText()
                } else {
                    _addEffectErrorData.postValue(unavailableAtPositionEvent)
                }
            }
            is TextEffectAction.Edit -> onEditText()
            is TextEffectAction.Delete -> deleteSelectedEffect()
            is TrimmerAction.Split -> splitSelectedVideo()
            is TrimmerAction.Delete -> deleteSelectedVideo()
            is MusicAction.Delete -> deleteSelectedEffect()
            is PixelationEffectAction.Delete -> deleteSelectedEffect()
            is PixelationEffectAction.AddSquare -> {
                if (canAddEffect(EffectType.PIXELATION)) {
                    addPixelationEffect(ObjectEffect.BlurEffect.ShapeType.Square)
                } else {
                    _addEffectErrorData.postValue(unavailableAtPositionEvent)
                }
            }
            is PixelationEffectAction.AddCircle -> {
                if (canAddEffect(EffectType.PIXELATION)) {
                    addPixelationEffect(ObjectEffect.BlurEffect.ShapeType.Circle)
                } else {
                    _addEffectErrorData.postValue(unavailableAtPositionEvent)
                }
            }
        }
    }

    fun handleEffectType(type: EffectType) {
        SdkLogger.debug(TAG, "handleEffectType = $type")
        // Every type pauses playback, but only EDIT changes the mode.
        pauseVideo()
        when (type) {
            EffectType.EDIT -> {
                viewState.value = ViewState.EditVideoRanges
                highlightEditableVideo()
            }
            else -> {}
        }
    }

    fun loadCheckableEffects(
        type: EffectType,
        editAction: EditEffectAction? = null,
        transitionData: TransitionData? = null
    ) {
        SdkLogger.debug(TAG, "loadCheckableEffects type = $type, editAction = $editAction, transition = $transitionData")
        val isReplaceMode = editAction?.replaceMode ?: false
        // Replace mode skips the room check because it reuses the selected effect's slot.
        if (canAddEffect(type) || isReplaceMode) {
            if (editAction == null) {
                when (type) {
                    // Add modes record timelinePositionMs, which obtainStartEffectPosition later
                    // uses as the start of the effect.
                    EffectType.COLORS -> viewState.postValue(ViewState.AddColor(timelinePositionMs))
                    EffectType.VISUAL -> viewState.postValue(ViewState.AddVisual(timelinePositionMs))
                    EffectType.MASKS -> viewState.postValue(ViewState.AddMask(timelinePositionMs))
                    EffectType.TRANSITIONS -> {
                        if (transitionData == null) {
                            SdkLogger.warning(TAG, "Cannot change state: no transition data")
                        } else {
                            // An existing transition is selected only when it has an effect uri
                            // and a window range. The AddTransition mode is posted either way.
                            val range = transitionData.findWindowRange(timelineVideoRecordRanges)
                            if (transitionData.uri != Uri.EMPTY && range != null) {
                                effectsManager.selectTransition(transitionData.uri, range)
                            }
                            viewState.postValue(
                                ViewState.AddTransition(playerPositionMs, transitionData)
                            )
                        }
                    }
                    else -> {
                        // Do nothing
                    }
                }
            } else if (editAction is EditEffectAction.AddColor || editAction is EditEffectAction.AddVisual || editAction is EditEffectAction.AddMask) {
                // Starting a new color, visual or mask from the action bar clears the current
                // effect selection.
                effectsManager.selectEffect(null)
            }

            val replace = editAction?.replaceMode ?: false
            // Replace actions open the matching edit mode with the currently selected effect and
            // replace set to true, through setValue.
            if (editAction != null && replace) {
                if (editAction is EditEffectAction.ReplaceVisual) {
                    setViewState(ViewState.EditVisual(selectedEffectValue, replace))
                } else if (editAction is EditEffectAction.ReplaceColor) {
                    setViewState(ViewState.EditColor(selectedEffectValue, replace))
                } else if (editAction is EditEffectAction.ReplaceMask) {
                    setViewState(ViewState.EditMask(selectedEffectValue, replace))
                }
            }
            // The picker for this type is loaded in both add and replace mode.
            effectsManager.loadByType(type, replace)
        } else {
            // When there is no room, a type-specific message is posted and no picker loads.
            val event = when (type) {
                EffectType.COLORS -> noFreeClipFiltersEvent
                EffectType.MASKS -> noFreeClipMasksEvent
                else -> unavailableAtPositionEvent
            }
            _addEffectErrorData.postValue(event)
        }
    }

    fun handleEffectBack() {
        SdkLogger.debugInternal(TAG, "handleEffectBack")
        // Leaving voice recording discards the recording in progress before the mode resets.
        if (viewStateValue == ViewState.RecordVoice) {
            voiceRecorderHelper.resetRecording(false)
        }
        resetViewState()

        // Also clears the effect selection; this resets the mode a second time.
        removeEffectSelection()
    }

    private fun deleteSelectedVideo() {
        SdkLogger.debugInternal(TAG, "deleteSelectedVideo")
        // The last remaining clip cannot be deleted; a localized warning is posted instead.
        if (timelineVideoRecordRanges.size == 1) {
            val text = context.getString(R.string.warning_last_video_delete)
            errorMessageData.postValue(Event(text))
        } else {
            val video = selectedVideoData.value ?: return
            // Captured for undo, so the clip is re-added at the position where it was deleted.
            val playbackPosition = playerPositionMs

            val redoCommand = {
                val transition = videoPlaylistData.value?.transitions?.firstOrNull {
                    it.leftVideoRecordId == video.mediaId || it.rightVideoRecordId == video.mediaId
                }
                timelineManager.deleteVideo(listOf(video), playerPositionMs.toInt(), transition)
                updateMediaVolume(emptyList(), timelineVideoRecordRanges)
                invalidateTimelineThumbnails()
                notifyDurationChanges()
                resetViewState()
                true
            }

            val undoCommand = {
                val videos = timelineVideoRecordRanges
                timelineManager.addVideoList(playbackPosition, listOf(video))
                updateMediaVolume(listOf(video), videos)
                invalidateTimelineThumbnails()
                notifyDurationChanges()
                setViewState(ViewState.EditVideoRanges)
                selectVideo(video)
                Unit
            }

            // The history entry is pushed before the deletion first runs.
            pushUndo(
                UndoRedoManager.Action(
                    effect = null,
                    undoCommand = undoCommand,
                    redoCommand = redoCommand
                )
            )
            redoCommand.invoke()
        }
    }

    fun resetViewState() {
        SdkLogger.debug(TAG, "resetViewState")
        // Clears the type highlight, returns to Default and deselects the clip.
        effectTypeList.postValue(availableEffectTypes.toCheckable(null))
        setViewState(ViewState.Default)
        selectVideo(video = null)
    }

    internal fun findStateForSelectedEffect(effect: TimedEffect?): ViewState {
        // The first matching branch wins and captions are checked first. Null and unknown types
        // give Default, and visual effects pick Color, Visual or Mask from their drawable type.
        return when {
            effect?.isCaptionEffect() == true -> ViewState.EditCaptions
            effect is ObjectEffect.StickerEffect -> ViewState.AddSticker
            effect is ObjectEffect.TextEffect -> ViewState.AddText
            effect is ObjectEffect.BlurEffect -> ViewState.EditPixelation
            effect is EditorMusicEffect -> {
                if (effect.type == MusicEffectType.VOICE) {
                    ViewState.EditVoice(voiceActions)
                } else {
                    ViewState.EditAudio(effect = effect, actions = audioActions)
                }
            }
            effect is VisualTimedEffect -> {
                // Drawable types: 0 - color, 1 - visual, 4 - mask
                when (effect.drawable.type) {
                    0 -> ViewState.EditColor(effect)
                    1 -> ViewState.EditVisual(effect)
                    4 -> ViewState.EditMask(effect)
                    else -> ViewState.Default
                }
            }
            else -> ViewState.Default
        }
    }

    fun containsChanges(): Boolean {
        val timelineContentChanged = timelineManager.hasChanges()
        // Volume counts as a change only when the clips contain audio and the stored volume is not
        // exactly 1f; for example, 0.5f with audio counts.
        val volumeChanged = advancedAudioVolumeParamsProvider.containsAudio(timelineManager.videoRecords) && effectsManager.getVideoVolume() != 1f

        SdkLogger.debug(TAG, "containsChanges timelineContentChanged = $timelineContentChanged,  volumeChanged = $volumeChanged")
        return timelineContentChanged || volumeChanged
    }

    fun canAddEffect(type: EffectType): Boolean {
        // A type with no numeric value cannot be added.
        val effectType = type.value?.toInt()
        var canAddEffect = false

        if (effectType != null) {
            val position = timelinePositionMs
            // Checked against every effect at timelinePositionMs, not at the player position.
            canAddEffect = EditorV2Processor.canAddEffect(
                effects = effectsManager.getEffects(true),
                type = effectType,
                playerPositionMs = position
            )

            SdkLogger.debugInternal(TAG, "Can add effect = $type, position = $position, result = $canAddEffect")
        }

        return canAddEffect
    }

    private fun onEditText() {
        SdkLogger.debug(TAG, "onEditText")
        // Does nothing unless a text effect is selected.
        val previousEffect = selectedEffectValue as? ObjectEffect.TextEffect
        if (previousEffect != null) {
            // Storing the effect here lets textHelper update it in handleTextDone instead of
            // adding a new one.
            textHelper.previousTextEffect = previousEffect
            viewState.value = ViewState.EditText(
                TextHelper.TextToEdit(
                    text = previousEffect.appearanceParams.text,
                    textActionsViewState = textHelper.calculateTextActionsViewState(previousEffect)
                )
            )
            textHelper.updateCurrentEditorTextViewState(previousEffect)
        }
    }

    fun deleteSelectedEffect() {
        // Returns the removed effect, or null when nothing was selected; only a removed effect
        // gets a history entry.
        val effect = effectsManager.removeSelectedEffect(inReplaceState)
        SdkLogger.debugInternal(TAG, "Delete selected effect = $effect")
        if (effect != null) {
            val undoAction = {
                effectsManager.setEffect(effect)
                setViewState(findStateForSelectedEffect(effect))
                Unit
            }

            // Redo removes whichever effect is selected when it runs.
            val redoAction = {
                effectsManager.removeSelectedEffect(inReplaceState)
                true
            }

            pushUndo(
                UndoRedoManager.Action(
                    effect = effect,
                    undoCommand = undoAction,
                    redoCommand = redoAction
                )
            )
        }
        // The screen resets even when nothing was deleted.
        resetViewState()
    }

    internal fun notifyDurationChanges() {
        val totalDuration = timelineManager.calculateTotalDuration()
        // Both bounds are inclusive. For example, with a minimum of 1000 and a maximum of 60000, a
        // total of 60000 ms is valid and 60001 is not.
        val isCorrect = totalDuration >= editorConfig.minTotalVideoDurationMs && totalDuration <= editorConfig.maxTotalVideoDurationMs
        SdkLogger.debug(TAG, "notifyDurationChanges = $totalDuration, valid = $isCorrect")
        // setValue must run on the main thread.
        durationStatusData.value = DurationStatus(totalDuration, isCorrect)
    }

    private fun splitSelectedVideo() {
        SdkLogger.debugInternal(TAG, "splitSelectedVideo")
        // Captured for undo only; redo splits at the player's position at the time it runs.
        val splitPosition = playerPositionMs
        val video = selectedVideoData.value ?: return
        val redoCommand = {
            val firstPart = timelineManager.splitVideo(playerPositionMs, video)
            if (firstPart == null) {
                SdkLogger.warning(TAG, "Cannot split!")
                onSplitUnavailable()
                false
            } else {
                // The first part of the split becomes the selected clip.
                selectVideo(firstPart)
                pauseVideo()

                notifyDurationChanges()
                invalidateTimelineThumbnails()
                true
            }
        }

        val undoCommand = {
            val currentVideos = timelineManager.videoRecords
            val firstPartIdx = currentVideos.indexOfFirst { it.mediaId == video.mediaId } - 1

            if (firstPartIdx < 0) {
                SdkLogger.warning(TAG, "Cannot undo splitted video")
            } else {
                val firstPartVideo = currentVideos[firstPartIdx]
                timelineManager.deleteVideo(listOf(firstPartVideo), splitPosition.toInt(), null)

                timelineManager.updateVideo(video)
                setViewState(ViewState.EditVideoRanges)
                selectVideo(video)
                pauseVideo()

                notifyDurationChanges()
                invalidateTimelineThumbnails()
            }
            Unit
        }

        // History is recorded only when the first split succeeds.
        if (redoCommand.invoke()) {
            // If split is OK we push redo/undo commands
            pushUndo(
                UndoRedoManager.Action(
                    effect = null,
                    undoCommand = undoCommand,
                    redoCommand = redoCommand
                )
            )
        }
    }

    private fun onAddText() {
        SdkLogger.debug(TAG, "onAddText")
        // Clearing the previous effect makes handleTextDone add a new text effect rather than
        // update one.
        textHelper.previousTextEffect = null
        textHelper.setDefaultTextStyle()
        // The editor opens empty with default alignment, fill on, and the first typeface and
        // color.
        viewState.value =
            ViewState.EditText(
                TextHelper.TextToEdit(
                    text = "",
                    textActionsViewState = TextHelper.TextActionsViewState(
                        alignment = TextOnVideoAlignment.DEFAULT,
                        isFillBackground = true,
                        selectedTypefaceIndex = 0,
                        selectedColorIndex = 0
                    )
                )
            )
    }

    internal fun handlePlayerPosition(positionMs: Long) {
        // For example, with a 10000 ms window the half-width is 5000. A clip starting at 20000 and
        // lasting 4000 is deselected at position 12000 (20000 > 17000) and at 30000 (24000 <
        // 25000), but kept at 22000.
        selectedVideoData.value?.let { video ->
            val videoPosition = timelineVideoRecordRanges.calculateDurationBeforeRange(video.mediaId)
            // Unselect the video when it is out of the visible timeline window
            if (videoPosition > positionMs + timelineDurationMs / 2 ||
                videoPosition + video.providePlaybackDurationMs() < positionMs - timelineDurationMs / 2
            ) {
                selectVideo(null)
            }
        }
    }

    internal fun invalidateTimelineThumbnails() {
        SdkLogger.debug(TAG, "invalidateTimelineThumbnails")
        // The thumbnail collector gets the current clips and player position.
        thumbsHelper.updateTimelineThumbCollectorVideoParams(timelineVideoRecordRanges, playerPositionMs)
    }

    private fun prepareCaptionsProcessingInternal(videos: List<VideoRecordRange>): Boolean {
        val captionProcessingValidationType = captionsProcess.captionsProcessor.getCaptionsProcessingValidationType(
            videos
        )
        // Captions need both passed validation and config support, and no clip may have PIP
        // applied.
        val supportsCaptions = captionProcessingValidationType == CaptionProcessingValidationType.AVAILABLE
        val isAvailable = if (supportsClosedCaptions()) {
            // Captions will be available only when we don't apply PIP
            !videos.any { it.pipApplied } && supportsCaptions
        } else {
            false
        }
        SdkLogger.debug("CaptionsProcessor", "Supports captions processing = $isAvailable")
        if (isAvailable) {
            viewModelScope.launch(EmptyCoroutineContext) {
                prepareCaptionsProcessingCoroutine(videos)
            }
        } else {
            // When captions are unavailable the empty event is posted and false is returned,
            // without starting processing.
            captionsNotAvailableEvent.postEmptyEvent()
        }

        return isAvailable
    }

    internal fun clearPreviousCaptionsAudioAsync(): Deferred<Unit> {
        // Runs in viewModelScope, and callers await the returned Deferred to make sure the old
        // caption files are cleared.
        return viewModelScope.async {
            effectsManager.clearLastCaptionsFiles()
        }
    }

    // Creates a new effect instance with updated timestamp
    private fun updateEffectWithNewTimestamp(effect: ObjectEffect): ObjectEffect? {
        // Other object effect types return null, so handleBoardActionEffect skips them.
        return when (effect) {
            is ObjectEffect.TextEffect -> effect.copy(creationTimestampMs = System.currentTimeMillis())
            is ObjectEffect.StickerEffect -> effect.copy(creationTimestampMs = System.currentTimeMillis())
            is ObjectEffect.BlurEffect -> effect.copy(creationTimestampMs = System.currentTimeMillis())
            else -> null
        }
    }

    // Recalculates video volume from the added and the previous timeline videos
    internal fun updateMediaVolume(added: List<VideoRecordRange>, previous: List<VideoRecordRange>) {
        // Null means the volume stays as it is. Otherwise the new value goes to the player, the
        // effects state and the session together.
        val volume = EditorV2Processor.calculateMediaVolume(added, previous, effectsManager.getVideoVolume(), advancedAudioVolumeParamsProvider)
        SdkLogger.debugInternal(TAG, "Update media volume = $volume")
        if (volume != null) {
            videoPlayerHelper.setVideoVolume(volume)
            effectsManager.setVideoVolume(volume)
            sessionHelper.setVideoVolume(volume)
        }
    }

    private fun obtainStartEffectPosition(initialEffect: TimedEffect?): Long {
        // An edited effect keeps its own start. Otherwise the Add mode's stored position is used,
        // and otherwise timelinePositionMs.
        return initialEffect?.startOnTimelineMs ?: when (val viewState = viewStateValue) {
            is ViewState.AddVisual -> viewState.startPositionMs
            is ViewState.AddColor -> viewState.startPositionMs
            is ViewState.AddMask -> viewState.startPositionMs
            is ViewState.AddTransition -> viewState.playerPositionMs
            else -> timelinePositionMs
        }
    }

    private fun playEffectInternal(
        effect: Effect,
        startOnTimelineMs: Long,
        editableEffect: TimedEffect?,
        transition: VideoRecordRange?
    ): EffectPlaybackParams? {
        val params = timelineManager.createPlayRangeParams(
            effect = effect,
            playerPositionMs = startOnTimelineMs,
            transitionVideoRecord = transition,
            editableEffect = editableEffect
        )
        // Only a valid range is sent to effectsManager. The caller uses the returned null to
        // choose the error message.
        if (params != null) {
            effectsManager.playEffect(effect, params, preferredVideoSize, editableEffect)
        }

        return params
    }

    internal fun setViewState(newState: ViewState, immediately: Boolean = true) {
        // The type highlight is cleared even when the state does not change.
        handleCheckableEffectType(null)
        if (viewState.value != newState) {
            if (immediately) {
                // setValue applies at once but must be on the main thread, and postValue applies
                // later from any thread.
                viewState.value = newState
            } else {
                viewState.postValue(newState)
            }
        }
    }

    internal fun selectVideo(video: VideoRecordRange?) {
        SdkLogger.debugInternal(TAG, "Select video = $video")
        // setValue, so it must be called on the main thread. Repeated equal values are filtered by
        // trimmerActionList.
        selectedVideoData.value = video
    }

    private fun pushVoiceOver(voiceEffect: EditorMusicEffect) {
        // The recorder callback is moved to the main thread before the voice-over is added.
        viewModelScope.launch(Dispatchers.Main) {
            pushVoiceOverCoroutine(voiceEffect)
        }
    }

    internal fun pushUndo(action: UndoRedoManager.Action) {
        SdkLogger.debugInternal(TAG, "Push to undo: $action")
        // The new entry is added and the undo and redo flags are published.
        undoRedoManager.add(action)
        notifyUndoRedo()
    }

    private fun notifyUndoRedo() {
        SdkLogger.debugInternal(TAG, "Notify undo redo = ${undoRedoManager.debugPretty()}")
        _undoRedoStateData.value = undoRedoManager.getState()
    }

    private fun handleTrackInternal(track: TrackData, position: Long, replace: Boolean) {
        // An empty context keeps viewModelScope's main dispatcher; the sticker and download
        // launches below do the same.
        viewModelScope.launch(EmptyCoroutineContext) {
            handleTrackInternalCoroutine(position, track, replace)
        }
    }

    fun handleStickerEffect(params: StickerEffectCreationParams, replace: Boolean) {
        viewModelScope.launch(EmptyCoroutineContext) {
            handleStickerEffectCoroutine(replace, params)
        }
    }

    fun downloadEffect(checkableEffect: CheckableEffect) {
        viewModelScope.launch(EmptyCoroutineContext) {
            downloadEffectCoroutine(checkableEffect)
        }
    }

    fun supportsClosedCaptions(): Boolean = false
}
