/*
 * Runs the second video editor screen. It binds the layout, sends user actions from the
 * effect-type list, action lists, timeline, effects board, text tools, popups and bottom sheets to
 * VideoEditorV2ViewModel, and redraws views from the view model's LiveData and thumbnail flow.
 * onAttach finds the host callbacks in the parent fragment or the activity. onViewCreated sets up
 * views, starts the view model session and the content providers, and then subscribes. The
 * viewState observer switches screens by showing and hiding view groups. Popups and sheets report
 * back through dismiss listeners that reset the effect type or view state in the view model.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.content.res.Resources
import android.graphics.Rect
import android.os.Bundle
import android.util.Size
import android.view.MotionEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.forceOpenKeyboardWithDelay
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ext.getInputMethodManager
import com.fenriro.sdk.core.ext.getSystemStatusBarHeight
import com.fenriro.sdk.core.ext.setTextBackgroundColor
import com.fenriro.sdk.core.ui.ActionItemAdapter
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.OnAudioBrowserContentCloseHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.ext.getPermissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.CheckableEffectsBundle
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.EditorNextAction
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.TimelineMode
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionEffectProvider
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.databinding.FragmentEditorV2Binding
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EditorArgsV2
import com.fenriro.sdk.veui.domain.EditorV2EffectsContent
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.asObjectEffectsSet
import com.fenriro.sdk.veui.ext.debugPretty
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ui.EditEffectAction
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.editing.CaptionAction
import com.fenriro.sdk.veui.ui.editing.EffectType
import com.fenriro.sdk.veui.ui.editing.EffectTypeAdapter
import com.fenriro.sdk.veui.ui.editing.MusicAction
import com.fenriro.sdk.veui.ui.editing.StickerEffectAction
import com.fenriro.sdk.veui.ui.editing.TextHelper
import com.fenriro.sdk.veui.ui.editing.TrimmerAction
import com.fenriro.sdk.veui.ui.editing.createBasePopupWindow
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel.ViewState
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import java.lang.ref.WeakReference
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Prefix for log tags. BackPressedCallback appends "EditorFragment" to it, which gives
 * VEV2EditorFragment, the same text as TAG and the literal tags used further down.
 */
const val LOG_TAG_EDITOR_V2: String = "VEV2"

private const val SUPPORTS_UNDO_REDO = false

/**
 * Besides being the editor screen, it receives sticker creation, gallery permission results, music
 * tracks, audio browser closing, the captions sheet, the captions delete dialog and the volume
 * sheet, and passes most of them to the view model.
 */
class VideoEditorV2Fragment
    : SdkBaseFragment(R.layout.fragment_editor_v2),
    OnStickerEffectChangeHandler,
    GalleryPermissionRequestConsumer,
    OnMusicTrackHandler,
    OnAudioBrowserContentCloseHandler,
    VideoCaptionsV2BottomSheet.CaptionsBottomSheetCallback,
    CaptionsDeleteDialog.Callback,
    EditVolumeCallback {

    companion object {
        private const val EXTRA_EDITOR_ARGS = "EXTRA_EDITOR_ARGS"
        /**
         * onDestroyView writes true under this key once a session exists, and useLastSavedSession
         * reads it back. A view created again over the same arguments therefore asks the view
         * model to use the last saved session.
         */
        private const val EXTRA_SAVED_SESSION = "EXTRA_SAVED_SESSION"
        const val TAG = "VEV2EditorFragment"
        /**
         * Divisor for the corner radius of the text background: a 48 px text size gives a 12 px
         * radius.
         */
        const val TEXT_BACKGROUND_RADIUS_COEFFICIENT = 4
        /**
         * Shortest effect the timeline lets the user make, served through
         * timelineCallback.minEffectDurationMs.
         */
        private const val MIN_EFFECT_DURATION_MS = 500L
        /**
         * These tags must match the literal tags given to showNow and showNowInEditor. Otherwise
         * findFragment cannot see the sheets, and neither can the visibility checks that block
         * board and timeline taps.
         */
        private const val EFFECTS_V2_BOTTOM_SHEET_TAG = "EffectsV2BottomSheet"
        private const val EDIT_VOLUME_V2_TAG = "EditVolumeV2"
        /**
         * Passed to the track validator as the minimum length of a music track picked in
         * handleMusicTrack.
         */
        private const val MUSIC_TRACK_MIN_DURATION_MS = 500L

        /**
         * Stores args under EXTRA_EDITOR_ARGS, which args reads back lazily and throws
         * IllegalArgumentException if they are missing. EXTRA_SAVED_SESSION is absent from a fresh
         * bundle, so useLastSavedSession starts as false.
         */
        @JvmStatic
        fun newInstance(args: EditorArgsV2): VideoEditorV2Fragment {
            SdkLogger.debug(TAG, "newInstance")
            return VideoEditorV2Fragment().apply {
                arguments = bundleOf(
                    EXTRA_EDITOR_ARGS to args,
                )
            }
        }
    }

    // View model provided by Koin for this fragment. It is internal so the small action classes
    // and BackPressedCallback in this package can call it.
    internal val viewModel: VideoEditorV2ViewModel by viewModel()

    // ThumbsCollector and BackPressedCallback use it as well as this class. Every use touches
    // views, so each one belongs to the time the fragment view exists.
    internal val binding: FragmentEditorV2Binding by viewBinding(FragmentEditorV2Binding::bind)

    // Host actions: back, next, preview, crop and adjust track. onAttach fills it from the parent
    // fragment or the activity, and onDetach clears it. Every call on it goes through ?., so a
    // missing host drops the action without an error.
    var actionCallback: EditorFragment.OnActionCallback? = null

    // Latest popup from showAudioMenu, showTextPopUpDialog or showPixelationPopUpDialog. While it
    // is showing, effect-type taps do nothing. Each new popup overwrites the field, and
    // onDestroyView dismisses and clears it.
    private var popupWindow: PopupWindow? = null

    // Computed on first read and kept after that. It is 0 when the fragment has no context at that
    // moment. The same value styles the edit field and is passed to handleTextDone.
    private val textBackgroundPadding: Float by lazy(LazyThreadSafetyMode.NONE) {
        context?.resources?.getDimension(R.dimen.editor_text_background_padding) ?: 0f
    }

    // Radius scales with the text size; see TEXT_BACKGROUND_RADIUS_COEFFICIENT.
    private val TextView.textBackgroundRadius: Float
        get() = textSize / TEXT_BACKGROUND_RADIUS_COEFFICIENT

    // Looked up again on every read. It is null whenever no fragment has that tag or the fragment
    // found is not an EffectsV2BottomSheet.
    private val effectsBottomSheetFragment: EffectsV2BottomSheet?
        get() = findFragment(EFFECTS_V2_BOTTOM_SHEET_TAG) as? EffectsV2BottomSheet

    private val editVolumeBottomSheetFragment: Fragment?
        get() = findFragment(EDIT_VOLUME_V2_TAG)

    // False when the sheet is absent, and true only while the fragment found reports itself
    // visible.
    private fun isCheckableEffectsBottomSheetVisible(): Boolean =
        effectsBottomSheetFragment?.isVisible ?: false

    private fun isEditVolumeBottomSheetVisible(): Boolean =
        editVolumeBottomSheetFragment?.isVisible ?: false

    private fun findFragment(tag: String): Fragment? = childFragmentManager.findFragmentByTag(tag)

    // First read in onViewCreated, so a missing parcelable throws before any session is started.
    private val args: EditorArgsV2 by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<EditorArgsV2>(EXTRA_EDITOR_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    // Missing arguments and a missing flag both give false.
    private val useLastSavedSession: Boolean get() = arguments?.getBoolean(EXTRA_SAVED_SESSION, false) ?: false

    private val timelineViewProvider: TimelineViewProvider by inject(named("videoEditingEffectTimelineViewProvider"))
    // Built with the current context, so the first read, in initViews, must happen while the
    // fragment is attached; requireContext throws otherwise.
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireContext())
    }

    // Measures the soft keyboard height on each layout pass of the root view and lifts the text
    // actions bar by that height. Example: a root height of 2000 and a visible frame from 0 to
    // 1200 give 2000 − 1200 = 800, so the bar gets an 800 px bottom margin.
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        // Last height applied. An equal height returns early, so repeated layout passes do not
        // reset the margin each time.
        private var previousValue: Int = 0

        override fun onGlobalLayout() {
            val keyboardHeight = getKeyboardHeight()
            if (keyboardHeight == previousValue) return
            previousValue = keyboardHeight
            updateBottomSpaceHeight(keyboardHeight)
        }

        private fun getKeyboardHeight(): Int {
            // Without a fragment view the height counts as 0, which lowers the bar back to the
            // bottom.
            val rootView: View = view
                ?: return 0

            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            return rootView.height - (r.bottom - r.top)
        }

        private fun updateBottomSpaceHeight(keyboardHeight: Int) {
            binding.editorTextActionsView.updateMargin(0, 0, 0, keyboardHeight)
        }
    }

    // Every tap first tells the view model which checkable effect type was tapped. The rest runs
    // only in the default view state with no popup showing. Music, stickers, pixelation and plain
    // text go through handleApplyFeature, so canAddEffect can refuse them with a snackbar.
    private val effectTypesAdapter = EffectTypeAdapter { view, effectType ->
        viewModel.handleCheckableEffectType(effectType)
        // True when no popup was ever created or the last one is no longer showing.
        val popupHidden = popupWindow?.isShowing != true
        SdkLogger.debug(TAG, "Click on effect type = $effectType, popup hidden = $popupHidden")
        // Effect type can be clicked only when no UI opened on screen
        if (viewModel.isViewStateDefault() && popupHidden) {
            when (effectType) {
                EffectType.MUSIC -> handleApplyFeature(effectType, EffectTypeAudioMenuAction(this, effectType))

                EffectType.STICKERS -> handleApplyFeature(effectType, EffectTypeStickerAction(this, effectType))

                EffectType.TEXT -> {
                    // When closed captions are supported, a popup offers text or captions;
                    // otherwise the text editor opens directly, subject to canAddEffect.
                    if (viewModel.supportsClosedCaptions()) {
                        showTextPopUpDialog(view)
                    } else {
                        handleApplyFeature(effectType, OpenTextEffectEditorAction(this))
                    }
                }

                // Only requests the list. The bottom sheet is opened by the
                // checkableListEffectData observer when a bundle arrives.
                EffectType.COLORS, EffectType.MASKS, EffectType.VISUAL -> viewModel.loadCheckableEffects(effectType)

                EffectType.PIXELATION -> handleApplyFeature(effectType, EffectTypePixelationAction(this, view))

                else -> viewModel.handleEffectType(effectType)
            }
        }
    }


    // Listener for the effects board. Taps select an effect, and coordinates are saved only when a
    // gesture ends, because start, move and delete events are ignored.
    private val boardActionsCallback = object : BoardView.OnActionCallback {

        override fun getVideoSize(): Size {
            return viewModel.preferredVideoSize
        }

        override fun onStartAction(effect: ObjectEffect) = Unit
        // Taps are dropped while the effects sheet or the volume sheet is visible, so the board
        // cannot change the selection under an open sheet.
        override fun onClick(effect: ObjectEffect?) {
            if (isCheckableEffectsBottomSheetVisible() || isEditVolumeBottomSheetVisible()) {
                return
            }
            viewModel.handleBoardActionEffect(effect)
        }

        override fun onMove(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) = Unit
        override fun onEndAction(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams) {
            viewModel.updateEffectCoordinates(effect, coordinatesParams)
        }

        override fun onDelete(effect: ObjectEffect) = Unit

    }

    // Each item is reported to the view model first. Add goes through the canAddEffect check.
    // Replace opens the picker at once with the replace flag set, and onStickerEffectAdded later
    // passes that flag on.
    private val stickersActionAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
        if (item is StickerEffectAction.Add) {
            handleApplyFeature(EffectType.STICKERS, StickersActionOpenPickerAction(this))
        } else if (item is StickerEffectAction.Replace) {
            openStickerPicker(true)
        }
    }

    private val pixelationActionAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
    }

    // Add and Replace items reopen the matching color, visual or mask list with the item as
    // context. Each Delete item removes the effect that is currently selected.
    private val effectTypesActionsAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
        if (item is EditEffectAction.AddColor) {
            viewModel.loadCheckableEffects(EffectType.COLORS, item)
        } else if (item is EditEffectAction.ReplaceColor) {
            viewModel.loadCheckableEffects(EffectType.COLORS, item)
        } else if (item is EditEffectAction.DeleteColor) {
            viewModel.deleteSelectedEffect()
        } else if (item is EditEffectAction.AddVisual) {
            viewModel.loadCheckableEffects(EffectType.VISUAL, item)
        } else if (item is EditEffectAction.ReplaceVisual) {
            viewModel.loadCheckableEffects(EffectType.VISUAL, item)
        } else if (item is EditEffectAction.DeleteVisual) {
            viewModel.deleteSelectedEffect()
        } else if (item is EditEffectAction.AddMask) {
            viewModel.loadCheckableEffects(EffectType.MASKS, item)
        } else if (item is EditEffectAction.ReplaceMask) {
            viewModel.loadCheckableEffects(EffectType.MASKS, item)
        } else if (item is EditEffectAction.DeleteMask) {
            viewModel.deleteSelectedEffect()
        }
    }

    // Add starts captions creation, which may first ask whether to replace existing captions. Edit
    // shows the captions sheet. Delete opens a dialog whose choices come back through
    // deleteSelectedCaption or deleteAllCaptions.
    private val captionActionsAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
        if (item is CaptionAction.Add) {
            requestAddCaptions()
        } else if (item is CaptionAction.Edit) {
            showCaptionsPreviewBottomSheet()
        } else if (item is CaptionAction.Delete) {
            CaptionsDeleteDialog().show(childFragmentManager, "CaptionsDeleteDialog")
        }
    }

    private val textActionAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
    }

    // Host hooks for gallery permission requests and trimmer readiness; set in onAttach and
    // cleared in onDetach.
    private var trimmerActionCallback: VideoTrimmerFragment.ActionCallback? = null
    private val trimmerActionAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
        if (item is TrimmerAction.EditVolume) {
            // The sheet edits video volume unless the editor is in the audio editing state; in
            // that state it edits audio volume.
            showVolumeBottomSheet(viewModel.viewStateValue !is ViewState.EditAudio)
        } else if (item is TrimmerAction.Speed) {
            showSpeedBottomSheet()
        } else if (item is TrimmerAction.Crop) {
            // A null result skips cropping; otherwise the two values of the pair go to the host as
            // given.
            viewModel.getCropRequestParams()?.run {
                actionCallback?.onOpenCropVideo(first, second)
            }
        }
    }

    // Add goes through the canAddEffect check. Adjust asks the host to open the track adjuster for
    // the track found, or only logs when none is found. Replace requests a track with
    // replaceCurrent set and skips the check.
    private val audioActionAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
        if (item is MusicAction.Add) {
            handleApplyFeature(EffectType.MUSIC, AudioActionRequestTrack(this))
        } else if (item is MusicAction.Adjust) {
            val adjustTrack = viewModel.requestAdjustTrack()
            if (adjustTrack == null) {
                SdkLogger.warning(TAG, "Could not find adjusted track")
            } else {
                actionCallback?.onOpenAdjustTrack(adjustTrack.uuid, true)
            }
        } else if (item is MusicAction.EditVolume) {
            showVolumeBottomSheet(false)
        } else if (item is MusicAction.Replace) {
            requestAudioTrack(true)
        }
    }

    // Besides reporting each item to the view model, voice items only open the volume sheet for
    // audio.
    private val voiceActionAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
        if (item is MusicAction.EditVolume) {
            showVolumeBottomSheet(false)
        }
    }

    private val textColorAdapter = EditorV2TextColorAdapter { color ->
        viewModel.selectTextColor(color)
    }

    private val textTypefaceAdapter = EditorV2TextTypefaceAdapter { typeface ->
        viewModel.selectTypeface(typeface)
    }

    // Contract for the timeline. Scaling is off and time pointers are on. The minimum effect
    // length is fixed, while the minimum range, maximum effect length and timeline duration are
    // read from the view model on each access, so they follow current edits.
    private val timelineCallback: TimelineContainerV2View.ActionCallback = object :
        TimelineContainerV2View.ActionCallback {

        override val supportsScale: Boolean
            get() = false

        override val supportsTimePointers: Boolean
            get() = true

        override val minEffectDurationMs: Long
            get() = MIN_EFFECT_DURATION_MS

        override val minRangeDurationMs: Long
            get() = viewModel.editorConfig.trimmerMinSourceVideoDurationMs

        override val maxEffectDurationMs: Long
            get() = viewModel.getMaxSelectedEffectDurationMs()

        override val videoTimelineDurationMs: Long
            get() = viewModel.getVideoTimelineDurationMs()

        // A tap outside any effect clears the selection.
        override fun onOutsideClick() {
            SdkLogger.debug(TAG, "onOutsideClick")
            viewModel.removeEffectSelection()
        }

        override val aspectRatio: Float
            get() = viewModel.provideThumbAspect()

        override fun onLoadThumbs(thumbParams: ThumbParams) {
            viewModel.setTimelineThumbParams(thumbParams)
        }

        // Ignored while the volume sheet is open. Selecting the add-audio button effect also
        // starts a track request, if canAddEffect allows music at that moment.
        override fun changeEffectSelection(effect: TimedEffect?) {
            if (isEditVolumeBottomSheetVisible()) {
                return
            }
            viewModel.changeEffectSelection(effect)
            if (effect is AddAudioButtonEffect) {
                handleApplyFeature(EffectType.MUSIC, ChangeEffectSelectionAction(this@VideoEditorV2Fragment))
            }
        }

        override fun onVideoRangeChanged(range: VideoRecordRange) {
            viewModel.updateVideo(range)
        }

        override fun onVideoRangeClicked(range: VideoRecordRange?) {
            if (isEditVolumeBottomSheetVisible() || isCheckableEffectsBottomSheetVisible()) return
            viewModel.handleVideoTimelineSelection(range)
        }

        override fun onActionStarted(action: TimelineAction) {
            viewModel.onTimelineActionStarted()
        }

        override fun onEffectChanged(effect: TimedEffect) {
            SdkLogger.debugInternal(TAG, "onEffectChanged = ${effect.debugPretty()}")
            viewModel.handleChangedTimelineEffect(effect)
        }

        override fun onPositionChanged(positionMs: Long, pauseVideo: Boolean, fromUser: Boolean) {
            viewModel.setTimelinePosition(positionMs, pauseVideo)
        }

        override fun onTimelineDurationPrepared(durationMs: Long) {
            viewModel.setTimelineDuration(durationMs)
        }

        override fun getFormattedDuration(durationMs: Long): String {
            return viewModel.timelineDurationFormatter.format(durationMs)
        }

        // Does nothing unless canAddNewSources holds true; null counts as false. Playback pauses
        // first. Without media permissions the host is asked through trimmerActionCallback, and
        // onGalleryPermissionsGranted(true) opens the gallery.
        override fun onAddVideoClicked() {
            if (viewModel.canAddNewSources.value == true) {
                viewModel.pauseVideo()

                val permissionsGranted = requireActivity().permissionsGranted(
                    getPermissionsAllMediaStorage()
                )

                if (permissionsGranted) {
                    openGallery()
                } else {
                    trimmerActionCallback?.onGalleryPermissionsRequest()
                }
            }
        }

        // Loads the transitions list with the tapped transition data as context.
        override fun onTransitionClicked(data: TransitionData) {
            viewModel.loadCheckableEffects(EffectType.TRANSITIONS, transitionData = data)
        }

        override fun onVideoRangeLongClicked(range: VideoRecordRange) = Unit

    }

    // Registered in onAttach with this fragment as lifecycle owner, so the dispatcher removes it
    // when the fragment is destroyed.
    private val backPressedCallback = BackPressedCallback(this)

    private val editorTextActionsViewCallback = object : VideoEditorV2TextActionsView.Callback {

        override fun onAlignmentChanged(currentTextAlignment: TextOnVideoAlignment) {
            viewModel.changeTextAlign(currentTextAlignment)
        }

        override fun onFillTypeChanged(isFillBackground: Boolean) {
            viewModel.changeTextFillBackground(isFillBackground)
        }

        // INVISIBLE rather than GONE keeps the space of the color or typeface list reserved while
        // it is toggled.
        override fun onColorSelectionChanged(isSelected: Boolean) {
            binding.textColorsRecyclerView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        }

        override fun onTypefaceSelectionChanged(isSelected: Boolean) {
            binding.textTypefacesRecyclerView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        }
    }

    // Bridge from the effects sheet. Selecting an effect plays it through playEffectInternal,
    // applying commits it, discarding goes back to the initial effect, and downloads start through
    // the view model.
    private val checkableEffectsActionCallback = object : EffectsV2BottomSheet.ActionCallback {
        override fun onApplyEffect(effect: Effect, initialEffect: TimedEffect?) {
            viewModel.applyEffect(effect, initialEffect)
        }

        // In the add-transition state, this also switches the icon of that state's transition to
        // match the chosen effect.
        override fun onEffectSelected(effect: Effect, initialEffect: TimedEffect?) {
            viewModel.playEffectInternal(effect, initialEffect)

            invalidateTransitionIcons(effect)
        }

        override fun onDiscardEffect(initialEffect: TimedEffect?) {
            viewModel.discardEffect(initialEffect)
        }

        override fun onApplyToAll(effect: Effect) {
            // Type id of transition effects
            if (effect.typeId == 2007) {
                // Choosing the empty transition provider turns the timeline's transition icons
                // off; any other provider turns them on.
                binding.editorTimelineView.setTransitionsEnabled(effect.provider !is EmptyTransitionEffectProvider)
                viewModel.applyTransitionToAll(effect)
            }
        }

        override fun onStartDownloading(
            checkableEffect: CheckableEffect,
            position: Int
        ) {
            viewModel.downloadEffect(checkableEffect)
        }

        override fun onCancelDownloading(checkableEffect: CheckableEffect) {

        }
    }

    // Receives gallery picks; set in onAttach and cleared in onDetach.
    private var galleryResultHandler: OnGalleryResultHandler? = null
    // Set by each openStickerPicker call and read when the picked sticker arrives, so Replace and
    // Add can be told apart.
    private var requestReplaceSticker: Boolean = false
    // Non-null from a track request until the audio browser reports closing or the view is
    // destroyed. While it is set, the Next button is ignored.
    private var audioContentRequestResult: ContentFeatureProvider.Result<TrackData>? = null

    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(binding.videoEditingParentView)

    // Views and listeners are set up before the session starts with the surface holder. Observers
    // subscribe last, and each LiveData hands them its current value as they start observing.
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated")
        initViews()
        viewModel.onCreate(
            args.session,
            useLastSavedSession,
            binding.videoSurfaceView.holder
        )

        // The providers get only a weak reference, so they do not keep this fragment reachable.
        viewModel.mediaContentProvider.init(WeakReference(this))
        viewModel.musicTrackProvider.init(WeakReference(this))

        observeData()
    }

    // Each host hook is taken from the parent fragment first and then from the host context; a
    // missing one is logged and left null. The back callback is also registered here, before any
    // view exists.
    override fun onAttach(context: Context) {
        super.onAttach(context)

        val fragment: Fragment = this
        actionCallback = when {
            fragment.parentFragment is EditorFragment.OnActionCallback ->
                fragment.parentFragment as EditorFragment.OnActionCallback
            fragment.context is EditorFragment.OnActionCallback ->
                fragment.context as EditorFragment.OnActionCallback
            else -> {
                if (fragment.context == null) {
                    SdkLogger.error(fragment::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        fragment::class.java.simpleName,
                        "Can not get ${EditorFragment.OnActionCallback::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
        galleryResultHandler = when {
            fragment.parentFragment is OnGalleryResultHandler ->
                fragment.parentFragment as OnGalleryResultHandler
            fragment.context is OnGalleryResultHandler ->
                fragment.context as OnGalleryResultHandler
            else -> {
                if (fragment.context == null) {
                    SdkLogger.error(fragment::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        fragment::class.java.simpleName,
                        "Can not get ${OnGalleryResultHandler::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
        trimmerActionCallback = when {
            fragment.parentFragment is VideoTrimmerFragment.ActionCallback ->
                fragment.parentFragment as VideoTrimmerFragment.ActionCallback
            fragment.context is VideoTrimmerFragment.ActionCallback ->
                fragment.context as VideoTrimmerFragment.ActionCallback
            else -> {
                if (fragment.context == null) {
                    SdkLogger.error(fragment::class.java.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(
                        fragment::class.java.simpleName,
                        "Can not get ${VideoTrimmerFragment.ActionCallback::class.java.simpleName} callback"
                    )
                }
                null
            }
        }

        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onResume() {
        SdkLogger.debug(TAG, "onResume")

        super.onResume()
        // Returning to an editor that was left in text editing reopens the keyboard on the edit
        // field.
        if (viewModel.viewStateValue is VideoEditorV2ViewModel.ViewState.EditText) focusOnEditText()
    }

    override fun onPause() {
        SdkLogger.debug(TAG, "onPause")

        super.onPause()
        viewModel.pauseVideo()
    }

    // Clears the pending audio request and flags the arguments so a later view can use the
    // session; the flag is set only when a session exists. It also removes the keyboard listener,
    // then stops processing and drops any popup.
    override fun onDestroyView() {
        SdkLogger.debug(TAG, "onDestroyView")

        audioContentRequestResult = null
        if (viewModel.session != null) {
            SdkLogger.debug(TAG, "Update session state")
            arguments?.putBoolean(EXTRA_SAVED_SESSION, true)
        }
        activity?.window?.decorView?.viewTreeObserver
            ?.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
        viewModel.stopProcessing()
        popupWindow?.dismiss()
        popupWindow = null
    }

    // Host hooks are dropped so that no call reaches a host this fragment has left.
    override fun onDetach() {
        super.onDetach()
        SdkLogger.debug(TAG, "onDetach")

        actionCallback = null
        galleryResultHandler = null
        trimmerActionCallback = null
    }

    // Volume sheet callbacks: changes apply as they happen, Apply saves, and Discard hands back
    // the volume the sheet started with.
    override fun onVolumeChanged(value: Int, video: Boolean) {
        viewModel.handleVolume(value, video)
    }

    override fun onVolumeApply() {
        viewModel.saveChanges()
    }

    override fun onVolumeDiscard(initialVolume: Int?, video: Boolean) {
        viewModel.discardVolume(initialVolume, video)
    }

    // An empty selection adds nothing, but the host is still told the trimmer is ready.
    fun addFromGallery(ranges: List<VideoRecordRange>) {
        SdkLogger.debug(TAG, "Add media from gallery, count = ${ranges.size}")
        if (ranges.isNotEmpty()) viewModel.addVideoRanges(ranges)

        trimmerActionCallback?.onTrimmerReady()
    }

    override fun onGalleryPermissionsGranted(granted: Boolean) {
        if (granted) openGallery()
    }

    // The flag from the last openStickerPicker call tells the view model whether this sticker is a
    // replacement.
    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        viewModel.handleStickerEffect(params, requestReplaceSticker)
    }

    // Clearing the pending request lets the Next button work again.
    override fun handleAudioBrowserContentClose() {
        SdkLogger.debug(TAG, "handleMusicContentClose")

        audioContentRequestResult = null
    }

    // A non-null track is validated by its local URI against the 500 ms minimum. Acceptable tracks
    // go to the view model; for any other result the validator's description is shown, if it has
    // one. The replace state is reset in every case, including a null track.
    override fun handleMusicTrack(trackData: TrackData?) {
        trackData?.let {
            when (val result =
                viewModel.trackDataValidator.validateByUri(it.localUri, MUSIC_TRACK_MIN_DURATION_MS)) {
                TrackDataValidationResult.ACCEPTABLE -> viewModel.handleTrack(it)
                else -> {
                    result.getDescription(requireContext())?.let { description ->
                        binding.root.showSnackbar(description)
                    }
                }
            }
        }
        viewModel.resetTrackReplaceState()
    }

    // Closing the captions sheet shows Next and Back again and returns to the default view state.
    // Opening captions editing restores the buttons the same way and then enters editing.
    override fun onCloseCaptionsGeneration() {
        invalidateStateOnCaptionsPreviewVisible(false)
        viewModel.resetViewState()
    }

    override fun onOpenCaptionsEditing() {
        invalidateStateOnCaptionsPreviewVisible(false)
        viewModel.onEditCaptions()
    }

    override fun deleteSelectedCaption() {
        viewModel.deleteSelectedCaption()
    }

    override fun deleteAllCaptions() {
        viewModel.deleteAllCaptions()
    }

    // The provider either needs UI or returns content at once. For UI, the intent goes to
    // handleResult, whose callback receives the content later. Both paths pass a null content list
    // on as empty, always in ADD_TO_VIDEO_EDITING mode.
    private fun openGallery() {
        SdkLogger.debug(TAG, "openGallery")

        val bundle: Bundle = viewModel.createMediaRequestContentBundle()
        val result = viewModel.mediaContentProvider.requestContent(
            requireContext(),
            bundle
        )
        when (result) {
            is ContentFeatureProvider.Result.RequestUi -> {
                viewModel.mediaContentProvider.handleResult(
                    WeakReference(this),
                    result.intent,
                    { content ->
                        galleryResultHandler?.handleGalleryResult(
                            OpenGalleryMode.ADD_TO_VIDEO_EDITING,
                            content.orEmpty()
                        )
                    }
                )
            }

            is ContentFeatureProvider.Result.Content -> galleryResultHandler?.handleGalleryResult(
                OpenGalleryMode.ADD_TO_VIDEO_EDITING,
                result.content.orEmpty()
            )

            else -> SdkLogger.debug(TAG, "Cannot open gallery: FeatureProvider result is NULL")
        }
    }

    // Opening the picker relies on the activity implementing OnObjectEffectEditorActionHandler. If
    // it does not, nothing opens, but the replace flag is still updated.
    internal fun openStickerPicker(replace: Boolean = false) {
        requestReplaceSticker = replace
        (requireActivity() as? OnObjectEffectEditorActionHandler)
            ?.handleAddObjectEffect(ObjectEffect.StickerEffect::class, null)
    }

    // Pauses playback. When an audio browser is supported, it shows a two-entry popup under the
    // effects list, for adding audio or a voiceover; otherwise it goes straight to voice recording
    // setup. Dismissing the popup clears the checkable effect type in the view model.
    internal fun showAudioMenu() {
        viewModel.pauseVideo()
        if (viewModel.supportsAudioBrowser()) {
            popupWindow = createBasePopupWindow(
                resources = resources,
                inflater = requireActivity().layoutInflater,
                firstTextRes = R.string.music_add_audio,
                firstIconRes = R.drawable.ic_v2_add_audio,
                secondTextRes = R.string.voiceover,
                secondIconRes = R.drawable.ic_voiceover_v2,
                firstCallback = {
                    requestAudioTrack()
                },
                secondCallback = {
                    viewModel.prepareVoiceRecord()
                }
            )?.also {
                it.showAsDropDown(binding.effectsRecyclerView)
            }
            popupWindow?.setOnDismissListener {
                viewModel.handleCheckableEffectType(null)
            }
        } else {
            viewModel.prepareVoiceRecord()
        }
    }

    // The result is kept in audioContentRequestResult, which holds Next back until
    // handleAudioBrowserContentClose runs. For RequestUi, the intent goes to the provider's
    // handleResult with an empty callback. A Content result takes no further step here, and null
    // only logs.
    internal fun requestAudioTrack(replaceCurrent: Boolean = false) {
        val bundle = viewModel.createRequestTrackBundle(replaceCurrent)
        audioContentRequestResult = viewModel.musicTrackProvider.requestContent(requireContext(), bundle)
        when (val result = audioContentRequestResult) {
            is ContentFeatureProvider.Result.Content -> {
            }

            is ContentFeatureProvider.Result.RequestUi -> {
                viewModel.musicTrackProvider.handleResult(WeakReference(this), result.intent) {}
            }

            null -> {
                SdkLogger.warning(TAG, "Unhandled state - null")
            }
        }
    }

    // Only one volume sheet at a time. Navigation buttons hide while it is open, and the sheet
    // gets the root height minus the status bar, for example 2200 − 80 = 2120 px. Dismissal undoes
    // the hiding and the surface zoom, reports closing for the same target, and allows gallery
    // sources again after audio volume.
    private fun showVolumeBottomSheet(video: Boolean) {
        if (isEditVolumeBottomSheetVisible()) {
            SdkLogger.debug(TAG, "Volume bottom sheet is already visible")
            return
        }

        invalidateViewsInReplaceEffectState(true)
        val volumeParams = viewModel.prepareEditVolume(video)
        SdkLogger.debug(TAG, "Show volume bottom sheet: video = $video, volumeParams = $volumeParams")
        EditVolumeV2BottomSheet
            .newInstance(binding.root.height - getSystemStatusBarHeight(), video, volumeParams)
            .apply {
                showNowInEditor("EditVolumeV2")
                dialog?.setOnDismissListener {
                    it.dismiss()
                    invalidateViewsInReplaceEffectState(false)
                    animateSurface(false)
                    viewModel.onCloseEditVolume(video)

                    if (!video) {
                        binding.editorTimelineView.allowGallerySources(true)
                    }
                }
            }
    }

    // Speed sheet; the time effect chosen there is passed to playEffectInternal with no initial
    // effect.
    private fun showSpeedBottomSheet() {
        SpeedV2BottomSheet
            .newInstance(binding.root.height - getSystemStatusBarHeight())
            .apply {
                showNowInEditor("SpeedV2BottomSheet")
                setSupportedEffects(viewModel.provideTimeEffects())
                setDoneCallback { timeEffect -> viewModel.playEffectInternal(timeEffect, null) }
            }
    }

    /** Shows the sheet at once in this fragment's own child fragment manager; touches outside it come here. */
    private fun BaseEditorV2BottomSheet.showNowInEditor(tag: String) {
        setDispatchEventConsumer(this@VideoEditorV2Fragment::handleOutsideMotionEvent)
        showNow(this@VideoEditorV2Fragment.childFragmentManager, tag)
    }

    // Only an ACTION_UP inside the play button's hit rect counts; the event is passed to the
    // button and playback is toggled directly. The hit rect is in the coordinates of the button's
    // parent, so the event's x and y must be in that same space.
    internal fun handleOutsideMotionEvent(event: MotionEvent) {
        when (event.getAction()) {
            MotionEvent.ACTION_UP -> {
                if (checkTouchOnView(event, binding.playButton)) {
                    binding.playButton.dispatchTouchEvent(event)
                    viewModel.togglePlay()
                }
            }
        }
    }

    // Reuses the visible sheet if there is one and creates it otherwise. The callback and dismiss
    // listener are set on every call, so dismissal reports against the latest bundle. Dismissal
    // restores the buttons, removes the dimming and tells the view model whether that bundle had a
    // selected item.
    private fun showEffectsBottomSheet(bundle: CheckableEffectsBundle) {
        SdkLogger.debugInternal(TAG, "Show effects bundle = $bundle")

        invalidateViewsInReplaceEffectState(true)
        showDimmedArea(true)
        val checkableSheet = if (isCheckableEffectsBottomSheetVisible()) {
            findFragment("EffectsV2BottomSheet") as? EffectsV2BottomSheet
        } else {
            // An empty bundle gives a null type id, so the third argument is false. It is true
            // only for the id that onApplyToAll treats as a transition.
            val effectTypeId = bundle.items.firstOrNull()?.effect?.typeId
            EffectsV2BottomSheet
                .newInstance(
                    binding.root.height - getSystemStatusBarHeight(),
                    bundle.name,
                    effectTypeId == 2007
                )
                .apply {
                    showNow(this@VideoEditorV2Fragment.childFragmentManager, "EffectsV2BottomSheet")
                    setImageLoader(imageLoader)
                }
        }
        checkableSheet?.callback = checkableEffectsActionCallback
        checkableSheet?.dialog?.setOnDismissListener {
            SdkLogger.debugInternal(TAG, "onDismiss")
            invalidateViewsInReplaceEffectState(false)
            it.dismiss()
            showDimmedArea(false)
            viewModel.onCloseCheckableEffects(bundle.firstSelected != null)
        }
        checkableSheet?.handleEffectsBundle(bundle)
    }

    private fun checkTouchOnView(event: MotionEvent, view: View): Boolean {
        val rect = Rect()
        view.getHitRect(rect)
        return rect.contains(
            event.x.toInt(), event.y.toInt()
        )
    }

    // Runs the action only when the view model allows this effect type now. Otherwise it clears
    // the checkable effect type and shows the msg_position_unavailable snackbar.
    private fun handleApplyFeature(type: EffectType, applyActionBlock: () -> Unit) {
        if (viewModel.canAddEffect(type)) {
            applyActionBlock.invoke()
        } else {
            viewModel.handleCheckableEffectType(null)
            binding.videoEditingParentView.showSnackbar(getString(R.string.msg_position_unavailable))
        }
    }

    // Add text goes through the canAddEffect check. Add captions marks the text type and starts
    // captions creation without that check. Dismissing the popup clears the checkable effect type.
    private fun showTextPopUpDialog(anchor: View) {
        popupWindow = createBasePopupWindow(
            resources = resources,
            inflater = requireActivity().layoutInflater,
            firstTextRes = R.string.add_text_popup_add_text,
            firstIconRes = R.drawable.ic_v2_text_effect_add,
            secondTextRes = R.string.add_text_popup_add_captions,
            secondIconRes = R.drawable.ic_v2_add_captions,
            firstCallback = {
                handleApplyFeature(EffectType.TEXT, TextPopUpOpenEditorAction(this))
            },
            secondCallback = {
                viewModel.handleEffectType(EffectType.TEXT)
                requestAddCaptions()
            }
        )?.also {
            it.showAsDropDown(anchor)
        }
        popupWindow?.setOnDismissListener {
            viewModel.handleCheckableEffectType(null)
        }
    }

    // Each entry adds a pixelation of that shape directly; the canAddEffect check ran before this
    // popup was shown.
    internal fun showPixelationPopUpDialog(anchor: View) {
        popupWindow = createBasePopupWindow(
            resources = resources,
            inflater = requireActivity().layoutInflater,
            firstTextRes = R.string.add_pixelation_cirlce,
            firstIconRes = R.drawable.ic_v2_pixelation_circle_add,
            secondTextRes = R.string.add_pixelation_square,
            secondIconRes = R.drawable.ic_v2_pixelation_square_add,
            firstCallback = {
                viewModel.addPixelationEffect(ObjectEffect.BlurEffect.ShapeType.Circle)
            },
            secondCallback = {
                viewModel.addPixelationEffect(ObjectEffect.BlurEffect.ShapeType.Square)
            }
        )?.also {
            it.showAsDropDown(anchor)
        }
        popupWindow?.setOnDismissListener {
            viewModel.handleCheckableEffectType(null)
        }
    }

    // When captions exist, a CREATE_NEW_CAPTIONS confirmation comes first, and only its positive
    // button restarts creation; declining does nothing.
    private fun requestAddCaptions() {
        SdkLogger.debugInternal(TAG, "requestAddCaptions")
        if (viewModel.containsCaptions()) {
            viewModel.confirmationDialogProvider.show(
                WeakReference(requireContext()),
                childFragmentManager,
                EditorAlertType.CREATE_NEW_CAPTIONS,
                positiveBlock = {
                    requestCaptions(true)
                }
            )
        } else {
            requestCaptions(false)
        }
    }

    // The view model may refuse. When it allows the request, captions creation starts and the
    // preview sheet opens.
    private fun requestCaptions(restart: Boolean) {
        val captionsRequestAllowed = viewModel.prepareCaptionsProcessing()
        SdkLogger.debug(TAG, "Request captions: allowed = $captionsRequestAllowed, restart = $restart")
        if (captionsRequestAllowed) {
            viewModel.onAddCaptions(restart)
            showCaptionsPreviewBottomSheet()
        }
    }

    // All subscriptions use viewLifecycleOwner, so they end with the view and are made again for a
    // new one.
    private fun observeData() {
        // A null content or resource id 0 shows nothing. This event is read with peekContent
        // rather than getContentIfNotHandled. The message goes to the effects sheet when one
        // exists and to the parent view otherwise.
        viewModel.addEffectErrorData.observe(viewLifecycleOwner) { errorMessageRes ->
            errorMessageRes.peekContent()?.takeIf { it != 0 }?.let { errorMessage ->
                val message = getString(errorMessage)
                effectsBottomSheetFragment?.showSnackbarMessage(message)
                    ?: binding.videoEditingParentView.showSnackbar(message)
            }
        }

        viewModel.selectedVideoData.observe(viewLifecycleOwner) { range ->
            binding.editorTimelineView.setSelectedRange(range)
        }

        viewModel.playerPlayingData.nonNull().observe(viewLifecycleOwner) { isPlaying ->
            binding.playButton
                .setImageResource(
                    if (isPlaying) {
                        R.drawable.ic_video_editor_pause
                    } else {
                        R.drawable.ic_video_editor_play
                    }
                )
        }

        viewModel.videoPlaylistData.nonNull().observe(viewLifecycleOwner) { playlist ->
            binding.editorTimelineView.setVideoPlaylist(playlist)
        }

        // Each position update moves the timeline and the effects board together.
        viewModel.playerPositionData.nonNull().observe(viewLifecycleOwner) { position ->
            binding.editorTimelineView.setPlayerPosition(position)
            binding.timelineEffectsBoardView.setPosition(position)
        }

        viewModel.screenViewportData.observe(viewLifecycleOwner) { params ->
            binding.timelineEffectsBoardView.setScreenViewport(params.viewPort)
            binding.timelineEffectsBoardView.setPosition(params.playerPositionMs)
        }

        viewModel.canAddNewSources.nonNull().observe(viewLifecycleOwner) { isAvailable ->
            binding.editorTimelineView.availableToAddNewSources(isAvailable)
        }

        viewModel.durationStatusData.nonNull().observe(viewLifecycleOwner) { status ->
            binding.editorTimelineView.updateTotalDuration(status.valueMs, status.isValid)
        }

        viewModel.effectTypeList.nonNull().observe(viewLifecycleOwner) { list ->
            effectTypesAdapter.submitList(list)
        }

        viewModel.contentData.nonNull().observe(viewLifecycleOwner) { content ->
            content?.let {
                handleTimelineContent(it)
            }
        }

        viewModel.selectedEffectData.observe(viewLifecycleOwner) { selectedEffect ->
            binding.editorTimelineView.setSelectedEffect(selectedEffect)
            // Only object effects are passed to the effects board
            binding.timelineEffectsBoardView.updateEffect(selectedEffect as? ObjectEffect)
        }

        viewModel.textColorList.observe(viewLifecycleOwner) { list ->
            textColorAdapter.submitList(list)
        }

        viewModel.textTypefacesList.observe(viewLifecycleOwner) { list ->
            textTypefaceAdapter.submitList(list)
        }

        viewModel.currentEditorTextViewState.observe(viewLifecycleOwner) { viewState ->
            onEditTextStyleChanged(viewState)
        }

        viewModel.captionsNotAvailableEvent.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let {
                binding.videoEditingParentView.showSnackbar(
                    getString(R.string.captions_not_available_for_multiple_videos),
                )
            }
        }

        // Each thumb metadata event goes to the timeline once; initViews set the timeline to take
        // thumb parameters directly.
        viewModel.timelineThumbParams.nonNull().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let {
                binding.editorTimelineView.setThumbsMeta(it)
            }
        }

        // This is tied to the view lifecycle. The block is suspended while the view is below
        // RESUMED and cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launchWhenResumed {
            collectTimelineThumbs(viewModel, this@VideoEditorV2Fragment)
        }

        // A next action either shows a confirmation dialog with its own blocks or runs directly;
        // see handleNextAction.
        viewModel.nextActionData.nonNull().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { action ->
                handleNextAction(action)
            }
        }
        viewModel.nextActionErrors.nonNull().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { message ->
                binding.videoEditingParentView.showSnackbar(message)
            }
        }

        viewModel.errorMessageData.nonNull().observe(viewLifecycleOwner) { error ->
            error?.getContentIfNotHandled()?.let { message ->
                binding.videoEditingParentView.showSnackbar(message)
            }
        }

        // A plain callback rather than LiveData, so it is not tied to the view lifecycle.
        viewModel.onSplitUnavailable = {
            binding.videoEditingParentView.showSnackbar(getString(R.string.trimmer_error_split))
        }

        viewModel.stickerActionList.nonNull().observe(viewLifecycleOwner) {
            stickersActionAdapter.submitList(it)
        }
        viewModel.pixelationActionList.nonNull().observe(viewLifecycleOwner) {
            pixelationActionAdapter.submitList(it)
        }
        viewModel.captionActionList.nonNull().observe(viewLifecycleOwner) {
            captionActionsAdapter.submitList(it)
        }

        viewModel.trimmerActionList.nonNull().observe(viewLifecycleOwner) {
            trimmerActionAdapter.submitList(it)
        }

        viewModel.textActionList.nonNull().observe(viewLifecycleOwner) {
            textActionAdapter.submitList(it)
        }

        viewModel.effectsTypeActionList.nonNull().observe(viewLifecycleOwner) {
            effectTypesActionsAdapter.submitList(it)
        }

        // Each non-null bundle opens the effects sheet or refreshes the one already open.
        viewModel.checkableListEffectData.nonNull().observe(viewLifecycleOwner) {
            it?.let { bundle ->
                showEffectsBottomSheet(bundle)
            }
        }

        // Only the enabled state follows the view model; the view-state branches set visibility.
        viewModel.undoRedoStateData.observe(viewLifecycleOwner) { undoRedoState ->
            binding.undoView.isEnabled = undoRedoState.canUndo
            binding.redoView.isEnabled = undoRedoState.canRedo
        }

        observeViewState()
    }

    // The board gets only the object effects and the current player position. The timeline gets
    // the count and all timed effects together with their duration helper.
    private fun handleTimelineContent(content: EditorV2EffectsContent) {
        SdkLogger.debugInternal(TAG, "handleTimelineContent count = $content")

        binding.apply {
            timelineEffectsBoardView.setEffects(content.timelineEffects.asObjectEffectsSet())
            timelineEffectsBoardView.setPosition(viewModel.playerPositionMs)
            editorTimelineView.setTimelineCount(content.timelineCount)
            editorTimelineView.setEffects(
                content.timelineEffects,
                content.durationHelper
            )
        }
    }

    // Applies alignment, typeface, text color and the rounded background from the style state.
    // Padding and radius are the same values that are passed to handleTextDone.
    private fun onEditTextStyleChanged(viewState: TextHelper.EditorTextViewStyle) {
        SdkLogger.debug(TAG,"onEditTextStyleChanged")
        binding.editTextView.apply {
            gravity = viewState.alignment.value
            typeface = viewState.typeface
            setTextColor(ContextCompat.getColor(context, viewState.currentForegroundTextColorRes))
            setTextBackgroundColor(
                backgroundColorRes = viewState.currentBackgroundTextColorRes,
                padding = textBackgroundPadding,
                radius = textBackgroundRadius
            )
        }
    }

    // Updates the screen to match the editor's view state and the voice recording status
    @Suppress("LongMethod")
    private fun observeViewState() {
        // Each branch sets only the views it names, and the others keep their previous visibility,
        // so what is shown also depends on the state before. Default is the branch that restores
        // the full main screen, and most of the others begin with hideActionsLists.
        viewModel.viewState.nonNull().observe(viewLifecycleOwner) { state ->
            SdkLogger.debug("VEV2EditorFragment", "Received view state = $state")
            if (state == VideoEditorV2ViewModel.ViewState.Default) {
                binding.run {
                    showDimmedArea(false)
                    hideActionsLists()
                    effectsBack.isInvisible = true
                    editTextGroup.isInvisible = true
                    timelineEffectsBoardView.isVisible = true
                    effectsRecyclerView.isVisible = true
                    playButton.isVisible = true
                    backButton.isVisible = true
                    undoView.isInvisible = true
                    redoView.isInvisible = true
                    previewButton.isVisible = true
                    editorTimelineView.isVisible = true
                    editorNextButton.isVisible = true

                    binding.editorTimelineView.allowGallerySources(true)
                    // Emptying the edit field here lets the next EditText state fill it from
                    // textToEdit.
                    clearFocusFromEditText()
                }
            } else if (state == VideoEditorV2ViewModel.ViewState.AddSticker) {
                hideActionsLists()
                binding.run {
                    effectsBack.isVisible = true
                    stickersRecyclerView.isVisible = true
                    effectsRecyclerView.isInvisible = true
                }
            } else if (state == VideoEditorV2ViewModel.ViewState.EditVideoRanges) {
                hideActionsLists()
                binding.run {
                    editorTimelineView.allowGallerySources(true)
                    editorNextButton.isVisible = true
                    backButton.isVisible = true
                    previewButton.isVisible = true
                    effectsBack.isVisible = true
                    trimmerActionsRecyclerView.isVisible = true
                    effectsRecyclerView.isInvisible = true
                }
            } else if (state == VideoEditorV2ViewModel.ViewState.EditVolume) {
                // Volume editing leaves the current action list visible. It only hides navigation,
                // blocks gallery sources and zooms the surface, and the volume sheet's dismiss
                // listener undoes the zoom.
                binding.run {
                    backButton.isInvisible = true
                    previewButton.isInvisible = true
                    editorNextButton.isInvisible = true

                    binding.editorTimelineView.allowGallerySources(false)

                    animateSurface(true)
                }
            } else if (state == VideoEditorV2ViewModel.ViewState.AddText) {
                hideActionsLists()
                binding.run {
                    editTextGroup.isInvisible = true
                    effectsRecyclerView.isInvisible = true
                    timelineEffectsBoardView.isVisible = true
                    effectsBack.isVisible = true
                    textEffectsRecyclerView.isVisible = true
                    editorNextButton.isVisible = true
                    backButton.isVisible = true
                    editorTimelineView.isVisible = true
                    playButton.isVisible = true
                    undoView.isInvisible = true
                    redoView.isInvisible = true
                    previewButton.isVisible = true
                    clearFocusFromEditText()
                }
            } else if (state is VideoEditorV2ViewModel.ViewState.EditText) {
                binding.run {
                    effectsRecyclerView.isInvisible = true
                    timelineEffectsBoardView.isInvisible = true
                    editorNextButton.isInvisible = true
                    playButton.isInvisible = true
                    backButton.isInvisible = true
                    undoView.isInvisible = true
                    redoView.isInvisible = true
                    previewButton.isInvisible = true
                    editorTimelineView.isInvisible = true
                    baseEditTextGroup.isVisible = true
                    // Text and style load only into an empty field, so a field that already holds
                    // text is left as it is.
                    state.textToEdit?.let { textToEdit ->
                        if (editTextView.text.toString().isEmpty()) {
                            editTextView.setText(textToEdit.text)
                            editTextView.setSelection(editTextView.length())
                            setTextActionsViewState(textToEdit.textActionsViewState)
                        }
                    }
                    focusOnEditText()
                }
            } else if (state == VideoEditorV2ViewModel.ViewState.AddCaptions ||
                state is VideoEditorV2ViewModel.ViewState.EditCaptions
                ) {
                // Adding captions hides the effect types and Next/Back. Editing captions shows the
                // captions action list and brings Next/Back back.
                if (state == VideoEditorV2ViewModel.ViewState.AddCaptions) {
                    binding.effectsRecyclerView.isInvisible = true
                    invalidateStateOnCaptionsPreviewVisible(true)
                } else if (state == VideoEditorV2ViewModel.ViewState.EditCaptions) {
                    hideActionsLists()
                    binding.effectsRecyclerView.isInvisible = true
                    binding.effectsBack.isVisible = true
                    invalidateStateOnCaptionsPreviewVisible(false)
                    binding.captionsRecyclerView.isVisible = true
                }
            } else if (state is VideoEditorV2ViewModel.ViewState.EditAudio) {
                audioActionAdapter.submitList(state.actions)
                hideActionsLists()
                binding.run {
                    backButton.isVisible = true
                    previewButton.isVisible = true
                    effectsBack.isVisible = true
                    editorNextButton.isVisible = true
                    audioActionsRecyclerView.isVisible = true
                    effectsRecyclerView.isInvisible = true

                    binding.editorTimelineView.allowGallerySources(true)
                }
                // When adjustEffect is set, the host opens the track adjuster for the effect at
                // once, with false where the Adjust action passes true. A missing effect only
                // logs.
                if (state.adjustEffect) {
                    val effect = state.effect
                    if (effect == null) {
                        SdkLogger.warning("VEV2EditorFragment", "Cannot adjust track: no effect!")
                    } else {
                        actionCallback?.onOpenAdjustTrack(
                            effect.uuid,
                            false
                        )
                    }
                }
            } else if (state is VideoEditorV2ViewModel.ViewState.EditVoice) {
                voiceActionAdapter.submitList(state.actions)
                hideActionsLists()
                binding.run {
                    backButton.isVisible = true
                    previewButton.isVisible = true
                    effectsBack.isVisible = true
                    editorNextButton.isVisible = true
                    voiceActionsRecyclerView.isVisible = true
                    effectsRecyclerView.isInvisible = true

                    binding.editorTimelineView.allowGallerySources(true)
                }
            } else if (state == VideoEditorV2ViewModel.ViewState.RecordVoice) {
                // Recording a voiceover hides both audio lists and the navigation and blocks
                // gallery sources, leaving the record button as the main control.
                binding.run {
                    effectsBack.isVisible = true
                    effectsRecyclerView.isInvisible = true
                    audioActionsRecyclerView.isInvisible = true
                    voiceActionsRecyclerView.isInvisible = true
                    backButton.isInvisible = true
                    editorNextButton.isInvisible = true
                    voiceRecordButton.isVisible = true

                    binding.editorTimelineView.allowGallerySources(false)
                }
            } else if (state is VideoEditorV2ViewModel.ViewState.AddVisual ||
                state is VideoEditorV2ViewModel.ViewState.AddMask ||
                state is VideoEditorV2ViewModel.ViewState.AddColor ||
                state is VideoEditorV2ViewModel.ViewState.AddTransition
                ) {
                // The checkable-list states only clear the action lists; the effects sheet
                // provides the rest of the UI.
                hideActionsLists()
            } else if (state is VideoEditorV2ViewModel.ViewState.EditColor) {
                hideActionsLists()
                binding.run {
                    effectsRecyclerView.isInvisible = true
                    effectsBack.isVisible = true
                    effectTypesRecyclerView.isVisible = true
                    invalidateViewsInReplaceEffectState(state.replace)
                }
            } else if (state is VideoEditorV2ViewModel.ViewState.EditVisual) {
                hideActionsLists()
                binding.run {
                    effectsRecyclerView.isInvisible = true
                    effectsBack.isVisible = true
                    effectTypesRecyclerView.isVisible = true
                    invalidateViewsInReplaceEffectState(state.replace)
                }
            } else if (state is VideoEditorV2ViewModel.ViewState.EditMask) {
                hideActionsLists()
                binding.run {
                    effectsRecyclerView.isInvisible = true
                    effectsBack.isVisible = true
                    effectTypesRecyclerView.isVisible = true
                    invalidateViewsInReplaceEffectState(state.replace)
                }
            } else if (state == VideoEditorV2ViewModel.ViewState.EditPixelation) {
                hideActionsLists()
                binding.run {
                    effectsRecyclerView.isInvisible = true
                    pixelationRecyclerView.isVisible = true
                    effectsBack.isVisible = true
                    backButton.isVisible = true
                    editorNextButton.isVisible = true
                    previewButton.isVisible = true

                    binding.editorTimelineView.allowGallerySources(true)
                }
            }
        }
        // Recording dims the timeline, blocks touches on it and swaps the icon of the record
        // button.
        viewModel.voiceRecordingStatusData.observe(viewLifecycleOwner) { isVoiceRecording ->
            showDimmedArea(isVoiceRecording)
            binding.voiceRecordButton.setImageResource(
                if (isVoiceRecording) {
                    R.drawable.ic_voice_record_recording
                } else {
                    R.drawable.ic_voice_record_button
                }
            )
        }
    }

    // Restores the text tools from saved state: alignment, background fill, and the scroll
    // positions of the color and typeface lists at the selected indices.
    private fun setTextActionsViewState(textActionsViewState: TextHelper.TextActionsViewState) {
        binding.editorTextActionsView.currentTextAlignment = textActionsViewState.alignment
        binding.editorTextActionsView.isTextFillBackground = textActionsViewState.isFillBackground
        binding.textColorsRecyclerView.scrollToPosition(textActionsViewState.selectedColorIndex)
        binding.textTypefacesRecyclerView.scrollToPosition(textActionsViewState.selectedTypefaceIndex)
    }

    // INVISIBLE keeps the layout space of each action list and of the voice record button. Callers
    // show the one they need afterwards.
    private fun hideActionsLists() {
        binding.apply {
            pixelationRecyclerView.visibility = View.INVISIBLE
            voiceRecordButton.visibility = View.INVISIBLE
            captionsRecyclerView.visibility = View.INVISIBLE
            textEffectsRecyclerView.visibility = View.INVISIBLE
            stickersRecyclerView.visibility = View.INVISIBLE
            trimmerActionsRecyclerView.visibility = View.INVISIBLE
            voiceActionsRecyclerView.visibility = View.INVISIBLE
            audioActionsRecyclerView.visibility = View.INVISIBLE
            effectTypesRecyclerView.visibility = View.INVISIBLE
        }
    }

    private fun focusOnEditText() {
        binding.editTextView.forceOpenKeyboardWithDelay(requireContext().getInputMethodManager())
    }

    // Moves focus to the video surface, hides the keyboard and empties the field. The empty field
    // is what lets the EditText branch load text next time.
    private fun clearFocusFromEditText() {
        binding.apply {
            videoSurfaceView.requestFocus()
            context?.getInputMethodManager()?.hideSoftInputFromWindow(editTextView.windowToken, 0)
            editTextView.setText("")
        }
    }

    // Wires listeners and adapters once per view; click listeners fire at most once per interval.
    // The timeline runs in multi mode with at most two visible timelines and takes thumb
    // parameters directly.
    private fun initViews() {
        binding.apply {
            root.viewTreeObserver?.addOnGlobalLayoutListener(globalLayoutListener)

            playButton.setOneFirePerIntervalClickListener {
                viewModel.togglePlay()
            }

            backButton.setOneFirePerIntervalClickListener {
                actionCallback?.onEditorBack()
            }

            editorNextButton.isActivated = true
            editorNextButton.setOneFirePerIntervalClickListener {
                handleNextClick()
            }

            effectsBack.setOneFirePerIntervalClickListener {
                handleEffectBackClick()
            }

            editorTimelineView.apply {
                setTimelineViewProvider(timelineViewProvider)
                actionCallback = timelineCallback
                mode = TimelineMode.MULTI
                shouldSetThumbsParamsDirectly = true
                setMaxVisibleTimelineCount(2)
            }
            effectsRecyclerView.apply {
                itemAnimator = null
                adapter = effectTypesAdapter
            }

            stickersRecyclerView.adapter = stickersActionAdapter
            captionsRecyclerView.adapter = captionActionsAdapter
            trimmerActionsRecyclerView.adapter = trimmerActionAdapter
            audioActionsRecyclerView.adapter = audioActionAdapter
            voiceActionsRecyclerView.adapter = voiceActionAdapter
            textEffectsRecyclerView.adapter = textActionAdapter
            textColorsRecyclerView.adapter = textColorAdapter
            textTypefacesRecyclerView.adapter = textTypefaceAdapter
            effectTypesRecyclerView.adapter = effectTypesActionsAdapter

            pixelationRecyclerView.adapter = pixelationActionAdapter

            timelineEffectsBoardView.setImageLoader(imageLoader)
            timelineEffectsBoardView.setOnActionCallback(boardActionsCallback)

            // Hiding the keyboard from the edit field resets the view state.
            editTextView.setOnKeyboardClose {
                viewModel.resetViewState()
            }

            editorTextActionsView.actionCallback = editorTextActionsViewCallback

            doneButton.setOneFirePerIntervalClickListener {
                handleDoneClick()
            }

            voiceRecordButton.setOneFirePerIntervalClickListener {
                viewModel.toggleVoiceRecording()
            }

            previewButton.setOneFirePerIntervalClickListener {
                // The preview opens through the callback only, and nothing happens if actionCallback
                // is null.
                viewModel.prepareExport(true, OpenPreviewAction(this@VideoEditorV2Fragment))
            }

            undoView.setOneFirePerIntervalClickListener {
                viewModel.undo()
            }

            redoView.setOneFirePerIntervalClickListener {
                viewModel.redo()
            }
        }
    }

    private fun handleEffectBackClick() {
        viewModel.handleEffectBack()
    }

    // Dialog actions pass their own positive and negative blocks; other actions run at once.
    private fun handleNextAction(action: EditorNextAction) {
        when (action) {
            is EditorNextAction.ShowDialog ->
                showConfirmationDialogInternal(
                    action.alertType,
                    action.positiveBlock,
                    action.negativeBlock
                )

            is EditorNextAction.DoActionNext -> action.onActionNext.invoke()
        }
    }

    // Both blocks default to doing nothing, so a block the caller leaves out has no effect.
    internal fun showConfirmationDialogInternal(
        alertType: AlertType,
        positiveBlock: () -> Unit = {},
        negativeBlock: () -> Unit = {}
    ) {
        SdkLogger.debug("VEV2EditorFragment", "show confirmation dialog = $alertType")

        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = alertType,
            positiveBlock = positiveBlock,
            negativeBlock = negativeBlock
        )
    }

    // Ignored while an audio request is pending. When export preparation calls back, the player is
    // released with false, while close in BackPressedCallback passes true. The host then gets the
    // cover flag and the draft.
    private fun handleNextClick() {
        if (audioContentRequestResult == null) {
            SdkLogger.debugInternal("VEV2EditorFragment", "Handle next click!")
            viewModel.prepareExport(false) { isCoverEdited, draft ->
                viewModel.release(binding.videoSurfaceView.holder, false)
                actionCallback?.onEditorNext(isCoverEdited, draft)
            }
        } else {
            SdkLogger.debug("VEV2EditorFragment", "Cannot handle next click: audio browser on the screen")
        }
    }

    // Passes the edit field, with the same padding and radius used for display, to the view model,
    // then clears the selection in the text tools.
    private fun handleDoneClick() {
        viewModel.handleTextDone(binding.editTextView, textBackgroundPadding, binding.editTextView.textBackgroundRadius)
        binding.editorTextActionsView.clearSelection()
    }

    // The peek height reaches up to the play button and the maximum height up to the video
    // surface. Next and Back are hidden while the sheet shows.
    private fun showCaptionsPreviewBottomSheet() {
        VideoCaptionsV2BottomSheet
            .newInstance(calculatePeekHeightOfCaptionBottomSheet(), calculateMaxHeightOfCaptionBottomSheet())
            .show(childFragmentManager, "CaptionsBottomSheet")

        invalidateStateOnCaptionsPreviewVisible(isVisible = true)
    }

    // Screen height minus the surface's y position in the window, plus the status bar height: 2400
    // − 300 + 80 = 2180 px.
    private fun calculateMaxHeightOfCaptionBottomSheet(): Int = IntArray(2)
        .let { videoSurfaceViewCoordinates ->
            binding.videoSurfaceView.getLocationInWindow(videoSurfaceViewCoordinates)
            videoSurfaceViewCoordinates[1]
        }.let { videoSurfaceViewY ->
            Resources.getSystem().displayMetrics.heightPixels.minus(videoSurfaceViewY) + getSystemStatusBarHeight()
        }

    // Screen height minus the play button's y position in the window, plus the button height and
    // the status bar: 2400 − 1500 + 120 + 80 = 1100 px.
    private fun calculatePeekHeightOfCaptionBottomSheet(): Int = IntArray(2)
        .let { playButtonCoordinates ->
            binding.playButton.getLocationInWindow(playButtonCoordinates)
            playButtonCoordinates[1]
        }.let { playButtonY ->
            Resources.getSystem().displayMetrics.heightPixels
                .minus(playButtonY)
                .plus(binding.playButton.height) + getSystemStatusBarHeight()
        }

    // Acts only in the add-transition state. It switches that state's transition icon on or off,
    // depending on whether the effect is the empty transition.
    private fun invalidateTransitionIcons(effect: Effect) {
        val viewState = viewModel.viewStateValue as? VideoEditorV2ViewModel.ViewState.AddTransition ?: return
        binding.editorTimelineView.setTransitionEnabled(
            transitionData = viewState.data,
            enabled = effect.provider !is EmptyTransitionEffectProvider
        )
    }

    // Scales the surface to 1.05 while volume is being edited and back to 1 afterwards.
    private fun animateSurface(selected: Boolean) {
        val scaleFactor = if (selected) 1.05F else 1F
        binding.videoSurfaceView.scaleAnimator(scaleFactor).start()
    }

    // Dimming also disables touches on the timeline, and removing it enables them again.
    private fun showDimmedArea(isDimmedAreaVisible: Boolean) {
        SdkLogger.debugInternal("VEV2EditorFragment", "showDimmedArea = $isDimmedAreaVisible")
        with(binding) {
            timelineDimmedArea.isVisible = isDimmedAreaVisible
            editorTimelineView.showDimmedArea(isDimmedAreaVisible)
            editorTimelineView.enableTouches(!isDimmedAreaVisible)
        }
    }

    // Hides Next and Back while a captions sheet shows, and shows them again when given false.
    private fun invalidateStateOnCaptionsPreviewVisible(isVisible: Boolean) {
        SdkLogger.debugInternal("VEV2EditorFragment", "invalidateStateOnCaptionsPreviewVisible = $isVisible")
        binding.editorNextButton.isInvisible = isVisible
        binding.backButton.isInvisible = isVisible
    }

    override fun onBottomSheetCanceled() {}

    override fun onEditVolumeChangeInProgress(isInProgress: Boolean) {}

    // Undo and redo are hidden whatever the argument. While an effect is being switched, the other
    // buttons hide and gallery sources are blocked; false brings both back.
    private fun invalidateViewsInReplaceEffectState(isEffectSwitching: Boolean) {
        with(binding) {
            undoView.isInvisible = true
            redoView.isInvisible = true
            previewButton.isInvisible = isEffectSwitching
            editorNextButton.isInvisible = isEffectSwitching
            backButton.isInvisible = isEffectSwitching
            editorTimelineView.allowGallerySources(!isEffectSwitching)
        }
    }

}
