/*
 * Runs the video editor screen. It reads EditorArgs from its arguments and wires an
 * EditorOverlayView, whose overlay, board and effect callbacks send user actions either into the
 * shared EditorViewModel or out to the host through OnActionCallback. Results come back through
 * LiveData observers and flows, and the observers then update the overlay. Call order matters:
 * onAttach resolves the host callback and registers back handling, onViewCreated opens the view
 * model on the overlay surface and registers most observers, onStart and onStop add and remove a
 * second group of observers, and onDestroyView releases the surface. The export hooks pause and
 * release playback, and restartView brings it back.
 */
package com.fenriro.sdk.veui.ui.editor

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.os.ParcelUuid
import android.util.Size
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.core.content.ContextCompat
import androidx.core.net.toFile
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.children
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.arcloud.data.source.EffectNotFoundException
import com.fenriro.sdk.arcloud.data.source.EffectsServerException
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.arcloud.data.source.NotEnoughDiskSpaceException
import com.fenriro.sdk.arcloud.ext.UnpackFileException
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.core.ext.isFileUrl
import com.fenriro.sdk.core.ext.isNetworkUnavailableError
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.asSystemAudioVolume
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.getPermissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRangeList
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorNextAction
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.captions.CaptionProcessingValidationType
import com.fenriro.sdk.veui.data.captions.CaptionsProcessor
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EditorArgs
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoAppearanceParams
import com.fenriro.sdk.veui.ui.OnExportHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.OnTextEffectChangeHandler
import com.fenriro.sdk.veui.ui.autocut.AutoCutTrackState
import com.fenriro.sdk.veui.ui.widget.ActionableViewCallback
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.EditorCloseButtonState
import com.fenriro.sdk.veui.ui.widget.EditorOverlayView
import com.fenriro.sdk.veui.ui.widget.EditorWaitDialogState
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode.NONE
import kotlin.reflect.KClass
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * Implements the export, text-editor, sticker and music-track handler interfaces, so other screens
 * can report their results straight into this fragment, which forwards them to the view model.
 */
class EditorFragment :
    SdkBaseFragment(R.layout.fragment_editor),
    OnExportHandler,
    OnTextEffectChangeHandler,
    OnStickerEffectChangeHandler,
    OnMusicTrackHandler {

    /**
     * Koin's inject is lazy, so requireActivity runs only on first access. That happens in
     * initOverlay, after the fragment is attached.
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(requireActivity().baseContext) }
    /**
     * Used only in onOpenCaptions, to decide whether captions can be opened for the current video
     * ranges.
     */
    private val captionsProcessor by inject<CaptionsProcessor>()

    /**
     * Navigation contract for leaving or branching out of the editor. onAttach resolves it from
     * the parent fragment first and the host context second.
     */
    interface OnActionCallback {
        fun onEditorBack()
        fun onEditorNext(skipExport: Boolean, savedDraft: Draft?)
        fun onOpenCropVideo(
            mediaUuid: ParcelUuid,
            aspectSettings: AspectSettings?,
        )

        fun onEditorOpenInteractions()
        fun onEditorOpenAutoCut(videoRanges: VideoRangeList)
        fun onEditorAddInteractionOnVideo()
        fun onEditorOpenTrimmer(
            videoRanges: VideoRangeList,
            trackData: TrackData?,
            aspectSettings: AspectSettings?,
        )

        fun onEditorOpenInteractionOnVideo(effect: ObjectEffect.InteractionEffect)
        fun onEditorWithAutoCutAppliedBack()
        fun onEditorOpenPreview()
        fun onEditorHandleMusic(videoRanges: VideoRangeList)
        // effect is null when a new blur is opened from the overlay. A board click passes the
        // existing BlurEffect so it can be edited.
        fun onEditorOpenBlur(videoRanges: VideoRangeList, effect: ObjectEffect.BlurEffect? = null)
        fun onOpenAdjustTrack(audioUuid: ParcelUuid, edit: Boolean)
    }

    /**
     * Mirrors whether editorApplyingEffect currently holds a non-null value; the observer in
     * observeData keeps it in step. onStopEffect and handlePlayerError act only while it is true.
     */
    internal var isEffectApplying: Boolean = false

    /**
     * Stays null when neither the parent nor the context implements OnActionCallback, and is
     * cleared in onDetach. Every navigation call uses a safe call, so in those cases navigation
     * silently does nothing.
     */
    internal var actionCallback: OnActionCallback? = null

    private val binding: FragmentEditorBinding by viewBinding(FragmentEditorBinding::bind)

    private val viewModel: EditorViewModel by sharedViewModel()

    /**
     * Throws IllegalArgumentException on first access if the fragment was created without the
     * bundle entry that newInstance writes. The lazy has no synchronization.
     */
    private val args: EditorArgs by lazy(NONE) {
        val data = requireArguments().run {
            getParcelable<EditorArgs>(EXTRA_EDITOR_ARGS)
                ?: throw IllegalArgumentException("'parcelable' data must be set!")
        }
        data
    }

    /**
     * Recomputed by the view model on every access from the original args ranges. Callers that
     * need one consistent value within a handler copy it into a local first, as onOpenCaptions
     * does.
     */
    private val videoRanges: VideoRangeList
        get() = viewModel.provideVideoRanges(args.videoRanges)

    /**
     * Passed to viewModel.onNext so it can decide whether the result is stored as a draft.
     */
    private val saveDrafts by lazy(NONE) { args.saveDrafts }

    // Effect type ids: 1000 - color, 1001 - mask, 2001 - visual, 2002 - time
    private val effectCallback = object : ActionableViewCallback {
        override fun onDownloadEffect(effect: Effect) {
            viewModel.downloadEffect(effect)
        }

        // prepareStartEffect can veto the start. Colour effects and unknown type ids map to null,
        // so nothing is applied for them. Each start helper also returns null when the effect has
        // no provider or its drawable has the wrong class.
        override fun onStartEffect(effect: Effect) {
            if (!viewModel.prepareStartEffect()) return
            val effectDrawable = when (effect.typeId) {
                2001 -> startVisualEffect(effect)
                1001 -> startMaskEffect(effect)
                2002 -> startTimeEffect(effect)
                else -> null
            }
            if (effectDrawable != null) {
                viewModel.startApplyingEffect(effectDrawable)
            }
        }

        // A stop that arrives while nothing is being applied is ignored, so an unmatched stop
        // never reaches the view model.
        override fun onStopEffect(effect: Effect) {
            if (isEffectApplying) {
                viewModel.stopApplyingEffect()
            }
        }
    }
    private val overlayViewCallback = object : EditorOverlayView.Callback {
        override fun onBack() {
            actionCallback?.onEditorBack()
        }

        // Asks for confirmation only when visual or time effect changes exist; otherwise the
        // overlay resets at once. handleBackPressed also routes through here.
        override fun onConfirmCancelVisualOrTimeEffects() {
            if (viewModel.containsVisualOrTimeEffectChanges()) {
                showConfirmationDialogInternal(
                    EditorAlertType.RESET_EFFECTS,
                    positiveBlock = { binding.editorOverlayView.reset() }
                )
            } else {
                binding.editorOverlayView.reset()
            }
        }

        // Cancel for colour wraps lastColorEffect as unchecked. handleCheckedColorEffect therefore
        // puts it back as the LUT, restoring the colour that was active before. Every branch,
        // including unknown ids, then restarts the video.
        override fun onCancel(effectTypeId: Int) {
            when (effectTypeId) {
                1000 -> handleCheckedColorEffect(
                    CheckableArEffect(viewModel.lastColorEffect, false, false)
                )

                1001,
                2001,
                2002 -> viewModel.cancelAppliedEffects()

                else -> {}
            }
            viewModel.restartVideo()
        }

        override fun onOpenEffects(effectTypeId: Int) {
            viewModel.prepareEditorEffects(effectTypeId)
        }

        // Effects are saved before a sticker, text, music, interaction or blur editor opens, so
        // work in progress is kept when the editor is left.
        override fun onOpenStickers() {
            viewModel.saveEffects()
            handleObjectEffectAction(ObjectEffect.StickerEffect::class)
        }

        override fun onOpenText() {
            viewModel.saveEffects()
            handleObjectEffectAction(ObjectEffect.TextEffect::class)
        }

        // AVAILABLE and NO_SPEECH both open the text editor in captions mode. NOT_AVAILABLE only
        // shows a snackbar. Any other validation result does nothing.
        override fun onOpenCaptions() {
            viewModel.saveEffects()
            val videoRanges = videoRanges

            when (captionsProcessor.getCaptionsProcessingValidationType(videoRanges.data)) {
                CaptionProcessingValidationType.AVAILABLE,
                CaptionProcessingValidationType.NO_SPEECH -> {
                    handleObjectEffectAction(
                        effectType = ObjectEffect.TextEffect::class,
                        isCaptions = true
                    )
                }
                CaptionProcessingValidationType.NOT_AVAILABLE -> binding.editorParentView.showSnackbar(
                    getString(R.string.captions_not_available_for_multiple_videos)
                )
                else -> {}
            }
        }

        // The current ranges are first synced with the volume settings and wrapped in a new
        // VideoRangeList. The view model then decides whether export can be skipped and which
        // draft was saved, and the callback forwards both to the host.
        override fun onNext() {
            val vr = viewModel.syncVideoRangesAndVolume(videoRanges.data)
            viewModel.onNext(VideoRangeList(vr), saveDrafts) { skipExport, savedDraft ->
                actionCallback?.onEditorNext(skipExport, savedDraft)
            }
        }

        override fun onEditMusic() {
            viewModel.saveEffects()
            actionCallback?.onEditorHandleMusic(videoRanges)
        }

        override fun onColorEffectChecked(checkableEffect: CheckableArEffect) {
            handleCheckedColorEffect(checkableEffect)
        }

        override fun onTimeLinePositionChanged(msec: Int) {
            viewModel.userSeeksTo(msec)
        }

        override fun onStopTrackingTimeline() {
            viewModel.userStoppedTrackingTimeline()
        }

        override fun onStartTrackingTimeline() {
            viewModel.userStartedTrackingTimeline()
        }

        override fun onUndo() {
            viewModel.undoLastEffect()
        }

        // For the four known effect type ids, the overlay's effect history is handed to the view
        // model. For other ids that step is skipped, but effects are still saved and the video
        // restarted.
        override fun onDone(effectTypeId: Int) {
            when (effectTypeId) {
                1000,
                1001,
                2001,
                2002 -> {
                    viewModel.handleAppliedEffects(
                        effectTypeId,
                        binding.editorOverlayView.videoEffectsHistory
                    )
                }
            }

            viewModel.saveEffects()
            viewModel.restartVideo()
        }

        override fun onTogglePlay() {
            viewModel.togglePlay()
        }

        override fun onOpenInteractions() {
            viewModel.saveEffects()
            actionCallback?.onEditorOpenInteractions()
        }

        override fun onOpenBlur() {
            viewModel.saveEffects()
            actionCallback?.onEditorOpenBlur(videoRanges)
        }

        // The lambda runs only when the dialog is confirmed, so videoRanges, musicTrack and
        // aspectSettings are read at confirm time, not when the dialog opens.
        override fun onTrimVideo() {
            showConfirmationDialogInternal(EditorAlertType.ADJUST_CLIPS, {
                actionCallback?.onEditorOpenTrimmer(
                    videoRanges,
                    viewModel.musicTrack,
                    viewModel.aspectSettings
                )
            })
        }

        // Thumbnails are requested for the current ranges. The results return through
        // thumbsMetaData and indexedThumbBitmapFlow, which observeData feeds into the overlay.
        override fun onLoadThumbs(params: ThumbParams) {
            viewModel.loadThumbs(params, videoRanges.data)
        }

        override fun getThumbAspect(): Float = viewModel.getThumbAspect()

        override fun onLutIntensityChanged(intensity: Float) {
            viewModel.setLutIntensity(intensity)
        }

        override fun onOpenAutoCut() {
            actionCallback?.onEditorOpenAutoCut(videoRanges)
        }

        override fun onDeleteAutoCutTrack() {
            SdkLogger.debug("AutoCut", "onDeleteAutoCutTrack")
            viewModel.deleteCurrentAutoCutTrack()
        }

        override fun onAutoCutTrackClicked(autoCutTrack: AutoCutTrackState) {
            viewModel.onAutoCutTrackSelected(autoCutTrack)
        }

        override fun onSaveRecommendedSound() {
            SdkLogger.debug("AutoCut", "onSaveRecommendedSound")
            viewModel.saveRecommendedSound()
            viewModel.saveEffects()
        }

        override fun onDiscardRecommendedSound() {
            SdkLogger.debug("AutoCut", "onDiscardRecommendedSound")
            viewModel.discardRecommendedSound()
        }

        // The slider's Int is converted with asSystemAudioVolume before it reaches the view model.
        // The recommended-sound slider below does the same.
        override fun onOriginalVideoVolumeChanged(volume: Int) {
            viewModel.setOriginalVideoVolume(volume.asSystemAudioVolume())
        }

        override fun onRecommendedSoundVolumeChanged(volume: Int) {
            viewModel.setMusicTracksVolume(volume.asSystemAudioVolume())
        }

        override fun onRecommendedSoundsVolumeSave() {

        }

        // Restores the recommended-sounds volume saved in the view model, undoing slider changes
        // made since then.
        override fun onRecommendedSoundsVolumeDiscard() {
            viewModel.restoreRecommendedSoundsVolume()
        }

        override fun onAdjustViewCalculated(waveBlocksNumber: Int) {
            viewModel.calculateWaveBlocks(waveBlocksNumber)
        }

        override fun openAutoCutAdjustSound() {
            viewModel.startAutoCutAdjustSound()
        }

        override fun changeAutoCutSoundPosition() {
            viewModel.setAdjustStartPosition()
        }

        override fun onTimelineScrolled(positionMs: Long) {
            viewModel.recommendedSoundAdjustingPositionChange(positionMs)
        }

        override fun onAutoCutAdjustSoundDiscard() {
            SdkLogger.debug("AutoCut", "onAutoCutAdjustSoundDiscard")
            viewModel.onAutoCutAdjustSoundDiscard()
        }

        override fun onAutoCutAdjustSoundSave() {
            SdkLogger.debug("AutoCut", "onAutoCutAdjustSoundSave")
            viewModel.onAutoCutAdjustSoundSave()
        }

        // Unlike the other AutoCut callbacks, this one goes through the fragment, because picking
        // a track may need to start UI from the fragment.
        override fun onRecommendedSoundSearch() {
            SdkLogger.debug("AutoCut", "onRecommendedSoundSearch")
            requestRecommendedSoundTrack()
        }
    }
    private val boardActionCallback = object : BoardView.OnActionCallback {
        // Effects are saved first. Stickers and text open their editors for the tapped effect,
        // interactions and blur go to the host, and a null effect or any other subtype is only
        // selected in the view model.
        override fun onClick(effect: ObjectEffect?) {
            viewModel.saveEffects()
            when (effect) {
                is ObjectEffect.StickerEffect -> handleObjectEffectAction(
                    ObjectEffect.StickerEffect::class,
                    effect
                )

                is ObjectEffect.TextEffect -> {
                    binding.editorOverlayView.onShowTextEditor()
                    handleObjectEffectAction(ObjectEffect.TextEffect::class, effect)
                }

                is ObjectEffect.InteractionEffect -> {
                    binding.editorOverlayView.onShowTextEditor()
                    actionCallback?.onEditorOpenInteractionOnVideo(effect)
                }

                is ObjectEffect.BlurEffect -> {
                    actionCallback?.onEditorOpenBlur(videoRanges, effect)
                }

                else -> viewModel.selectEffect(effect)
            }
        }

        // Pause and resume are paired between onStartAction and onEndAction or onDelete. Both
        // sides check the same provider flag, so playback is only resumed if it was paused here.
        override fun onStartAction(effect: ObjectEffect) {
            binding.editorOverlayView.onShowBoard(true)
            if (viewModel.objectEffectEditorFeatureProvider.requirePauseOnObjectEffectEditing) {
                viewModel.pauseVideo()
            }
            viewModel.selectEffect(effect)
        }

        override fun onMove(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
        }

        // The final coordinates are stored with saveAsTimestamp set, so the end of a drag is
        // written once rather than on every move.
        override fun onEndAction(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            binding.editorOverlayView.onShowBoard(false)
            viewModel.endUpdateObjectEffectCoordinates(effect, coordinatesParams, saveAsTimestamp = true)
            if (viewModel.objectEffectEditorFeatureProvider.requirePauseOnObjectEffectEditing) {
                viewModel.playVideo()
            }
        }

        // Removing an effect also hides the board overlay and, under the same flag, resumes
        // playback, just as a finished drag does.
        override fun onDelete(effect: ObjectEffect) {
            viewModel.removeObjectEffect(effect, saveAsTimestamp = true)
            binding.editorOverlayView.onShowBoard(false)
            if (viewModel.objectEffectEditorFeatureProvider.requirePauseOnObjectEffectEditing) {
                viewModel.playVideo()
            }
        }

        // Lets the board size its effects against the preferred video size from the view model.
        override fun getVideoSize(): Size = viewModel.getPreferredVideoSize()
    }

    /**
     * Handles back presses for this fragment. When handleBackPressed returns false, the callback
     * disables itself and re-dispatches through the activity, so the next callback or the default
     * behaviour runs instead of this one again. It is also disabled before the editor leaves
     * through onEditorBack. Nothing in this class sets it back to enabled.
     */
    private val onBackCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (!handleBackPressed()) {
                isEnabled = false
                activity?.onBackPressed()
            }
        }
    }

    /**
     * The sequence is built lazily from the overlay's current children each time the property is
     * read.
     */
    override val viewsToApplyInsets: Sequence<View?>
        get() = binding.editorOverlayView.children.filter {
            // apply insets for all child views except surface, board and config viewer
            it != binding.editorOverlayView.binding.editorSurfaceParentView &&
                    it != binding.editorOverlayView.binding.editorBoardView &&
                    it != binding.editorOverlayView.binding.viewEditorConfigViewer.editorConfigViewerParentView
        }

    /**
     * Checks conditions in priority order, and only the first match acts. It returns true, meaning
     * consumed, for every branch except the final else. Branches that show a dialog also return
     * true at once, so the press is consumed while the user decides. Example: with no animation
     * running and the overlay in some non-normal state other than visual or time effects, the
     * overlay resets and the press is consumed.
     */
    fun handleBackPressed(): Boolean = with(binding) {
        var isHandled: Boolean = true

        when {
            // A back press during an overlay animation is swallowed so it cannot interrupt the
            // transition.
            editorOverlayView.isAnimationInProgress -> isHandled = true
            editorOverlayView.isVisualOrTimeEffectsState -> overlayViewCallback.onConfirmCancelVisualOrTimeEffects()
            !editorOverlayView.isNormalState -> editorOverlayView.reset()
            // While a draft is saving or effects are loading, back is swallowed and nothing else
            // happens.
            viewModel.isDraftSaving || viewModel.isEffectsLoading -> isHandled = true
            // Outside drafts mode, applied AutoCut effects must be explicitly discarded before
            // leaving. The session is cleared only on the positive answer.
            viewModel.containsAutoCutEffects() && !viewModel.isDraftsMode() -> {
                showConfirmationDialogInternal(
                    EditorAlertType.DISCARD_AUTO_CUT,
                    positiveBlock = {
                        viewModel.clearAutoCutSession()
                        actionCallback?.onEditorWithAutoCutAppliedBack()
                    }
                )
            }
            // The back callback is disabled before onEditorBack, so later back presses during
            // navigation are no longer caught here. Without changes, the data is cleared and the
            // editor left without a dialog.
            viewModel.shouldClearData() -> {

                val doOnClearData: () -> Unit = {
                    viewModel.clearCurrentSession()
                    onBackCallback.isEnabled = false
                    actionCallback?.onEditorBack()
                }

                if (viewModel.containsChanges()) {
                    showConfirmationDialogInternal(
                        EditorAlertType.RESET_ALL,
                        positiveBlock = doOnClearData
                    )
                } else {
                    doOnClearData.invoke()
                }
            }
            // In drafts mode with unsaved draft changes, the back dialog offers discard or update
            // through the CloseDraftFalse and CloseDraftTrue wrappers. Otherwise the
            // CloseDraftFalse path runs directly. Leaving the screen then happens later, when
            // handleWaitingState sees DraftClosed.
            viewModel.shouldCloseDraft() -> {

                val closeDraft: (Boolean) -> Unit = {
                    viewModel.closeDraft(it)
                }

                if (viewModel.isDraftsMode() && viewModel.containsDraftChanges()) {
                    showBackDialog(
                        doOnDiscardChanges = CloseDraftFalse(closeDraft),
                        doOnUpdateDraft = CloseDraftTrue(closeDraft),
                    )
                } else {
                    CloseDraftFalse(closeDraft).invoke()
                }
            }
            else -> {
                // Returning false makes onBackCallback disable itself and re-dispatch the press to
                // the activity.
                viewModel.onBack()
                isHandled = false
            }
        }

        isHandled
    }

    /**
     * The parent fragment takes priority over the host context. The two log messages tell apart a
     * detached fragment and a host that does not implement the callback.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)

        actionCallback = when {
            parentFragment is OnActionCallback -> parentFragment as OnActionCallback
            this.context is OnActionCallback -> this.context as OnActionCallback
            else -> {
                if (this.context == null) {
                    SdkLogger.error(
                        javaClass.simpleName,
                        "Fragment not attached to host"
                    )
                } else {
                    SdkLogger.error(
                        javaClass.simpleName,
                        "Can not get ${OnActionCallback::class.java.simpleName} callback",
                    )
                }
                null
            }
        }

        // The fragment is the lifecycle owner, so the dispatcher handles the callback only while
        // the fragment is started and drops it when the fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this@EditorFragment, onBackCallback)
    }

    /**
     * The view model is opened on the overlay surface before the overlay is configured and
     * observed. The board size is sent at once if the view is already laid out; otherwise it is
     * sent after the first layout pass.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated")

        viewModel.onOpen(
            editorSurfaceHolder = binding.editorOverlayView.surfaceHolder,
            videoRanges = videoRanges.data
        )

        initOverlay()
        observeData()

        if (ViewCompat.isLaidOut(view) && !view.isLayoutRequested) {
            viewModel.setObjectEffectAreaSize(
                Size(
                    binding.editorOverlayView.binding.editorBoardView.width,
                    binding.editorOverlayView.binding.editorBoardView.height
                )
            )
        } else {
            view.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // The listener removes itself first, so the board size is reported only once.
                    view.removeOnLayoutChangeListener(this)
                    viewModel.setObjectEffectAreaSize(
                        Size(
                            binding.editorOverlayView.binding.editorBoardView.width,
                            binding.editorOverlayView.binding.editorBoardView.height
                        )
                    )
                }
            })
        }
    }

    /**
     * The view model either returns an intent that needs UI, handled through a weak reference to
     * this fragment with handleMusicTrack as the result callback, or returns the content directly.
     * A null result means no provider is implemented, and only a warning is logged.
     */
    private fun requestRecommendedSoundTrack() {
        SdkLogger.debug("AutoCut", "requestRecommendedSoundTrack")
        viewModel.onAudioBrowserOpen()
        val result = viewModel.requestTrack(requireContext())
        when (result) {
            is ContentFeatureProvider.Result.RequestUi -> viewModel.handleTrack(
                WeakReference(this), result.intent, ::handleMusicTrack
            )
            is ContentFeatureProvider.Result.Content -> handleMusicTrack(result.content)
            null -> SdkLogger.warning(TAG, "Cannot pick music: No implementation")
        }
    }

    override fun handleMusicTrack(trackData: TrackData?) {
        SdkLogger.debug(TAG, "handleMusicTrack = $trackData")
        viewModel.onAudioBrowserClose()
        val trackUri = trackData?.localUri
        val isReadableFile = trackUri != null && trackUri.isFileUrl() && trackUri.toFile().canRead()
        if (trackData != null) {
            // without a readable local file the track needs media storage permissions
            if (!isReadableFile &&
                !requireActivity().permissionsGranted(getPermissionsAllMediaStorage())
            ) {
                return
            }
            lifecycleScope.launch { viewModel.handleRequestedAudioTrack(trackData) }
        }
    }

    /**
     * Editing counts as not started in normal, colour or text-editor overlay states. These four
     * observers are added here and removed in onStop, so each start attaches fresh observers, and
     * LiveData delivers its latest value to each new one.
     */
    override fun onStart() {
        super.onStart()
        SdkLogger.debug(TAG, "onStart")
        val isEditingNotStarted = binding.editorOverlayView.isNormalState || binding.editorOverlayView.isColorState
                || binding.editorOverlayView.isTextEditorState
        viewModel.onStart(
            isEditingNotStarted = isEditingNotStarted,
            isNormalState = binding.editorOverlayView.isNormalState
        )
        binding.editorOverlayView.showBoard(true)
        viewModel.appliedEffectsStateData.observe(viewLifecycleOwner) {
            it?.let(::handleAppliedEffectsState)
        }
        viewModel.objectsEffectsData.observe(viewLifecycleOwner) { it?.let(SetObjectEffects(binding)) }
        viewModel.interactionTypeSelected.observe(viewLifecycleOwner, ShowTextEditor(binding, this))
        viewModel.autoCutTrackName.observe(viewLifecycleOwner) { autoCutTrackState ->
            binding.editorOverlayView.setAutoCutTrackName(autoCutTrackState)
        }
    }

    /**
     * Undoes onStart. removeObservers drops every observer of that LiveData for
     * viewLifecycleOwner, not only the ones added in onStart.
     */
    override fun onStop() {
        super.onStop()
        SdkLogger.debug(TAG, "onStop")
        viewModel.onStop()
        binding.editorOverlayView.showBoard(false)
        viewModel.appliedEffectsStateData.removeObservers(viewLifecycleOwner)
        viewModel.objectsEffectsData.removeObservers(viewLifecycleOwner)
        viewModel.interactionTypeSelected.removeObservers(viewLifecycleOwner)
        viewModel.autoCutTrackName.removeObservers(viewLifecycleOwner)
    }

    /**
     * Releases the player resources bound to the overlay's surface holder, which was passed to
     * onOpen in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.releaseResources(binding.editorOverlayView.surfaceHolder)
    }

    /**
     * Clearing the callback here keeps the fragment from holding its host after detachment.
     */
    override fun onDetach() {
        super.onDetach()
        actionCallback = null
        viewModel.onDetach()
    }

    /**
     * The overlay is touched only while the fragment is at least STARTED; otherwise the call does
     * nothing.
     */
    override fun resetState() {
        if (lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            binding.editorOverlayView.reset()
        }
    }

    /**
     * Playback is paused, the preview surface hidden and its resources released, and editing
     * options and board gestures turned off. restartView reverses each of these steps.
     */
    override fun onExportStarted() = with(binding) {
        viewModel.pauseVideo()
        editorOverlayView.binding.editorSurfaceView.isGone = true
        viewModel.releaseResources(editorOverlayView.surfaceHolder)
        editorOverlayView.showEditorOptions(false)
        editorOverlayView.allowBoardGestures(false)
    }

    /**
     * When storage permission was denied, the surface resources are released again before
     * restartView reopens the preview.
     */
    override fun onExportStopped(wasDeniedStoragePermission: Boolean) {
        if (wasDeniedStoragePermission) {
            viewModel.releaseResources(binding.editorOverlayView.surfaceHolder)
        }
        restartView()
    }

    override fun onExportFinished() {
        restartView()
    }

    override fun onTextEditorEffectChanged(effect: ObjectEffect.TextEffect) {
        viewModel.changeTextEffect(effect)
    }

    override fun onTextEditorEffectAdded(
        bitmap: Bitmap,
        appearanceParams: TextOnVideoAppearanceParams,
        scale: Float,
    ) {
        // The view model adds the text bitmap as an effect covering the full video range, using
        // the editor's appearance parameters and scale.
        viewModel.putFullRangedTextEffect(bitmap, appearanceParams, scale)
    }

    override fun onTextEditorEffectRemoved(effect: ObjectEffect.TextEffect) {
        viewModel.removeObjectEffect(effect, saveAsTimestamp = true)
    }

    override fun onTextEditorDone() {
        // Closing the text editor returns the overlay to its default state through resetState, so
        // it only happens while the fragment is started.
        resetState()
    }

    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        viewModel.putFullRangedStickerEffect(params)
    }

    override fun onBottomSheetCanceled() = Unit

    /**
     * Registered once per view with viewLifecycleOwner. Event-wrapped data uses
     * contentIfNotHandled, so each one-shot event (errors, next actions) is handled at most once
     * even when the observer is re-delivered.
     */
    private fun observeData() = with(binding) {
        viewModel.colorEffectData.nonNull().observe(viewLifecycleOwner, Observer(SetColorEffects(binding)))

        viewModel.effectErrorData.observe(viewLifecycleOwner, {
            it?.contentIfNotHandled?.let(::handleEffectErrorData)
        })
        viewModel.playState.nonNull().observe(viewLifecycleOwner, Observer(ChangePlayState(binding)))
        viewModel.thumbsMetaData.nonNull().observe(viewLifecycleOwner, Observer(SetThumbsMeta(binding)))
        // Thumbnail collection suspends while the view is below STARTED and resumes afterwards.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            viewModel.indexedThumbBitmapFlow.collect { editorOverlayView.setThumbs(it) }
        }
        // Collected on the view's lifecycleScope.
        viewLifecycleOwner.lifecycleScope.launchWhenCreated {
            viewModel.timelineEffectsData.collect {
                editorOverlayView.updateTimelineEffects(it)
            }
        }

        viewModel.editorPositionUpdateData.nonNull().observe(viewLifecycleOwner, Observer(SetProgressPosition(binding, this@EditorFragment)))
        // The old flag must be checked before it is updated: only a change from applying to null
        // stops the overlay effect. Any non-null value marks an effect as being applied.
        viewModel.editorApplyingEffect.observe(viewLifecycleOwner) {
            if (isEffectApplying && it == null) {
                editorOverlayView.stopEffect()
            }
            isEffectApplying = it != null
            editorOverlayView.setEffectApplying(it != null)
        }

        viewModel.editorTotalDurationData.nonNull().observe(viewLifecycleOwner, Observer(SetDuration(binding)))
        viewModel.effectsAppliedData.nonNull().observe(viewLifecycleOwner, Observer(ShowUndo(binding)))
        viewModel.effectsData.nonNull().observe(viewLifecycleOwner, Observer(SetEffects(binding)))
        viewModel.effectHistoryData.nonNull().observe(viewLifecycleOwner, Observer(SetEffectsHistory(binding)))
        // The event's content is not used; any unhandled event shows the not-enough-space
        // snackbar.
        viewModel.actionEventData.nonNull().observe(viewLifecycleOwner) { event ->
            if (event.contentIfNotHandled != null) {
                notifyNotEnoughSpace()
            }
        }
        viewModel.playerExceptionData.nonNull().observe(viewLifecycleOwner, {
            it?.contentIfNotHandled?.let(::handlePlayerError)
        })
        viewModel.interactionOnVideoJustAdded.nonNull().observe(viewLifecycleOwner) {
            editorOverlayView.onInteractionAdded(it)
        }

        viewModel.screenViewportData.nonNull().observe(viewLifecycleOwner, Observer(SetScreenViewport(binding)))

        viewModel.nextActionData.nonNull().observe(viewLifecycleOwner, {
            it?.contentIfNotHandled?.let(::handleNextAction)
        })

        // Waiting-state changes are handled only while resumed, so dialogs and the DraftClosed
        // navigation never run on a paused screen.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            viewModel.waitingState.collect {
                handleWaitingState(it)
            }
        }

        observeRecommendedSoundsData()
    }

    /**
     * Covers the AutoCut recommended-sound controls: tracks, download errors, volume, waveform,
     * playback position, adjust data, durations and control enabling.
     */
    private fun observeRecommendedSoundsData() = with(binding) {
        viewModel.autoCutMusicState.nonNull().observe(viewLifecycleOwner, Observer(SetAutoCutTracks(binding)))
        viewModel.trackDownloadErrorEvent.observe(viewLifecycleOwner, RecommendedSoundsDownloadErrorObserver(binding, this@EditorFragment))
        viewModel.recommendedSoundsVolume.nonNull().observe(viewLifecycleOwner, Observer(SetRecommendedSoundsVolume(binding)))
        viewModel.waveBlocks.nonNull().observe(viewLifecycleOwner, Observer(SetSoundWave(binding)))
        viewModel.trackCurrentPosition.nonNull().observe(viewLifecycleOwner, Observer(SetTrackPlaybackPosition(binding)))
        viewModel.adjustTrackData.nonNull().observe(viewLifecycleOwner, Observer(SetAdjustTrackData(binding)))
        viewModel.adjustTrackDurations.nonNull().observe(viewLifecycleOwner, Observer(SetAdjustTrackDurations(binding)))
        viewModel.isRecommendedSoundControlsEnable().nonNull().observe(viewLifecycleOwner, Observer(SetRecommendedSoundsControlsEnabling(binding)))
    }

    /**
     * initOverlay must run before observers push data, because it sets the callbacks and feature
     * flags the overlay uses for that data.
     */
    private fun initOverlay() = with(binding) {
        editorOverlayView.setCloseButtonState(if (viewModel.isDraftsMode()) EditorCloseButtonState.DRAFTS else EditorCloseButtonState.NORMAL)
        editorOverlayView.setCallback(overlayViewCallback)
        editorOverlayView.setSupportsConfigView(viewModel.editorConfig.showEditorConfig)
        editorOverlayView.setConfig(viewModel.getFormattedConfig())
        editorOverlayView.setSupportsTimeEffects(viewModel.supportsTimeEffects)
        editorOverlayView.setSupportsVisualEffects(viewModel.supportsVisualEffects)
        // Mask effects need view-model support, no picture-in-picture applied and recording
        // without a mask enabled. For example, pipApplied set to true hides masks whatever the
        // other two values are.
        editorOverlayView.setSupportsMaskEffects(viewModel.supportsMaskEffects && !args.pipApplied && args.enableRecordingWithoutMask)
        editorOverlayView.setSupportsMusicMixer(viewModel.editorConfig.editorSupportsMusicMixer)
        editorOverlayView.setSupportsColorEffects(viewModel.editorConfig.editorSupportsColorEffects)
        editorOverlayView.setSupportsTextOnVideo(viewModel.editorConfig.supportsTextOnVideo)
        editorOverlayView.setSupportsInteractions(viewModel.editorConfig.editorSupportsInteractionEffects)
        editorOverlayView.setSupportsStickersInteractions(viewModel.editorConfig.supportsStickersOnVideo)
        editorOverlayView.setSupportsBlurEffects(viewModel.editorConfig.supportsBlurEffect)
        editorOverlayView.setSupportsAutoCut(viewModel.supportsAutoCut)
        editorOverlayView.setActionEffectCallback(effectCallback)
        editorOverlayView.setBoardCallback(boardActionCallback)
        editorOverlayView.setImageLoader(imageLoader)
    }

    private fun handleAppliedEffectsState(state: EditorViewModel.AppliedEffectsState) {
        binding.editorOverlayView.applyEffectsState(state)
    }

    /**
     * A missing provider returns null silently. A drawable that is not a VisualEffectDrawable logs
     * a warning and returns null. Only on success does the overlay start marking the effect in its
     * assigned colour.
     */
    private fun startVisualEffect(effect: Effect): EffectDrawable? {
        return effect.provider?.provide()?.let { drawable ->
            (drawable as? VisualEffectDrawable)?.also {
                binding.editorOverlayView.startEffect(effect.getAssignedOverlayColor())
            } ?: run {
                SdkLogger.warning(TAG, "Not supported effect = $effect")
                null
            }
        }
    }

    /**
     * Accepts the same VisualEffectDrawable type as visual effects and starts the overlay marker
     * the same way.
     */
    private fun startMaskEffect(effect: Effect): EffectDrawable? {
        return effect.provider?.provide()?.let { drawable ->
            (drawable as? VisualEffectDrawable)?.also {
                binding.editorOverlayView.startEffect(effect.getAssignedOverlayColor())
            } ?: run {
                SdkLogger.warning(TAG, "Not supported effect = $effect")
                null
            }
        }
    }

    /**
     * Only a SpeedEffectDrawable is accepted for time effects; anything else logs a warning and
     * returns null.
     */
    private fun startTimeEffect(effect: Effect): EffectDrawable? {
        return effect.provider?.provide()?.let { drawable ->
            (drawable as? SpeedEffectDrawable)?.also {
                binding.editorOverlayView.startEffect(effect.getAssignedOverlayColor())
            } ?: run {
                SdkLogger.warning(TAG, "Not supported effect = $effect")
                null
            }
        }
    }

    /**
     * The effect is recorded as lastLutEffect whatever its state. checked false puts its LUT, and
     * checked true removes the current LUT.
     */
    private fun handleCheckedColorEffect(checkableEffect: CheckableArEffect) {
        viewModel.lastLutEffect = checkableEffect
        if (!checkableEffect.checked) {
            viewModel.putLutEffect(effect = checkableEffect.arEffect)
        } else {
            viewModel.removeLutEffect()
        }
    }

    /**
     * Reopens the view model on the current surface and ranges, then shows the surface, options
     * and board gestures again before restarting the video.
     */
    private fun restartView() {
        viewModel.onReOpen(binding.editorOverlayView.surfaceHolder, videoRanges.data)

        binding.editorOverlayView?.apply {
            binding.editorSurfaceView.isVisible = true
            showEditorOptions(true)
            allowBoardGestures(true)
        }

        viewModel.restartVideo()
    }

    /**
     * Both blocks default to no-ops, so callers pass only the answers they react to. The context
     * is wrapped in a WeakReference before it goes to the provider.
     */
    private fun showConfirmationDialogInternal(
        alertType: AlertType,
        positiveBlock: () -> Unit = {},
        negativeBlock: () -> Unit = {}
    ) {
        viewModel.confirmationDialogProvider.show(
            WeakReference(requireContext()),
            childFragmentManager,
            alertType,
            false,
            positiveBlock,
            negativeBlock,
        )
    }

    /**
     * The back dialog is shown for the fragment's root view and anchored on the overlay's back
     * view.
     */
    private fun showBackDialog(doOnDiscardChanges: () -> Unit, doOnUpdateDraft: () -> Unit) {
        viewModel.backDialogProvider.show(
            requireView(),
            binding.editorOverlayView.binding.editorBackView,
            doOnDiscardChanges,
            doOnUpdateDraft
        )
    }

    private fun notifyNotEnoughSpace() {
        binding.editorParentView.showSnackbar(getString(com.fenriro.sdk.core.ui.R.string.err_no_space_left))
    }

    private fun handleEffectErrorData(exception: Exception) {
        binding.editorParentView.showSnackbar(getEffectErrorMessage(exception))
    }

    /**
     * Order matters: the network check runs first, so a network failure of any exception type gets
     * the network message. Unmatched exceptions use their own message, or the unknown-error text
     * when it is null.
     */
    private fun getEffectErrorMessage(exception: Exception): String {
        return when {
            exception.isNetworkUnavailableError() ->
                getString(com.fenriro.sdk.arcloud.R.string.exception_msg_network_unavailable)
            exception is UnpackFileException || exception is EffectNotFoundException ->
                getString(com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_found)
            exception is NotEnoughDiskSpaceException ->
                getString(com.fenriro.sdk.arcloud.R.string.exception_msg_no_space_left)
            exception is MaskNotFoundException ->
                getString(com.fenriro.sdk.arcloud.R.string.exception_msg_mask_is_not_available)
            exception is EffectsServerException ->
                getString(com.fenriro.sdk.arcloud.R.string.exception_msg_server_is_not_available)
            else -> exception.message
                ?: getString(com.fenriro.sdk.arcloud.R.string.exception_msg_unknown_error)
        }
    }

    /**
     * Video errors do nothing beyond the warning. An effects error while an effect is being
     * applied removes the last overlay marker and the effect by its id. The trailing also logs
     * every event.
     */
    private fun handlePlayerError(event: PlaybackError) {
        when (event) {
            is PlaybackError.Video -> {
                // video errors are only logged
            }
            is PlaybackError.Effects -> {
                if (isEffectApplying) {
                    binding.editorOverlayView.removeLastOverlay()
                    viewModel.removeAppliedEffect(event.effectId)
                }
                Unit
            }
        }.also {
            SdkLogger.warning(TAG, "Player error: Error while playing/seeking video or audio. Event = $event")
        }
    }

    /**
     * A ShowDialog action is shown as a confirmation with its own blocks. A DoActionNext action
     * runs at once.
     */
    private fun handleNextAction(action: EditorNextAction) {
        when (action) {
            is EditorNextAction.ShowDialog -> showConfirmationDialogInternal(action.alertType, action.positiveBlock, action.negativeBlock)
            is EditorNextAction.DoActionNext -> action.onActionNext()
        }
    }

    /**
     * The feature provider gets a weak reference to this fragment, the ranges at call time and the
     * captions flag. The effect is null when a new object effect is being created.
     */
    private fun handleObjectEffectAction(
        effectType: KClass<out ObjectEffect>,
        effect: ObjectEffect? = null,
        isCaptions: Boolean = false,
    ) {
        viewModel.objectEffectEditorFeatureProvider
            .handleAction(WeakReference(this), effectType, effect, videoRanges, isCaptions)
    }

    /**
     * Falls back from colorInt to colorRes to the transparent colour, so an effect with neither
     * still gets a valid colour.
     */
    private fun Effect.getAssignedOverlayColor(): Int = colorInt ?: run {
        val colorRes = this.colorRes ?: com.fenriro.sdk.core.ui.R.color.transparent
        ContextCompat.getColor(requireContext(), colorRes)
    }

    /**
     * Saving and loading states show or hide the matching wait dialog. DraftClosed resets the
     * waiting state, disables back handling and leaves through the host. All other states are
     * ignored.
     */
    internal fun handleWaitingState(state: EditorViewModel.WaitingState) = with(binding) {
        when {
            state == EditorViewModel.WaitingState.DraftSaving ->
                editorOverlayView.showWaitDialog(true, EditorWaitDialogState.SAVING)
            state == EditorViewModel.WaitingState.DraftSaved ->
                editorOverlayView.showWaitDialog(false, EditorWaitDialogState.SAVING)
            state == EditorViewModel.WaitingState.DraftClosed -> {
                viewModel.resetWaitingState()
                onBackCallback.isEnabled = false
                actionCallback?.onEditorBack()
            }
            state == EditorViewModel.WaitingState.EffectsLoading
                    || state == EditorViewModel.WaitingState.EffectActivation ->
                editorOverlayView.showWaitDialog(true, EditorWaitDialogState.LOADING)
            state == EditorViewModel.WaitingState.EffectsLoaded
                    || state == EditorViewModel.WaitingState.EffectActivated ->
                editorOverlayView.showWaitDialog(false, EditorWaitDialogState.LOADING)
            else -> {}
        }
    }

    companion object {
        const val TAG = "EditorFragment"
        const val EXTRA_EDITOR_ARGS = "EXTRA_EDITOR_ARGS"

        @JvmStatic
        fun newInstance(args: EditorArgs) = EditorFragment().apply {
            arguments = bundleOf(EXTRA_EDITOR_ARGS to args)
        }
    }
}
