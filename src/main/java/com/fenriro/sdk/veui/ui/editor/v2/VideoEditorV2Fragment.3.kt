package com.fenriro.sdk.veui.ui.editor.v2

import android.graphics.Rect
import android.util.Size
import android.view.View
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import androidx.activity.OnBackPressedCallback
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.effects.CheckableEffect
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ActionItemAdapter
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.OnAudioBrowserContentCloseHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import com.fenriro.sdk.core.ui.ext.getPermissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionEffectProvider
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.databinding.FragmentEditorV2Binding
import com.fenriro.sdk.veui.domain.EditorArgsV2
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.debugPretty
import com.fenriro.sdk.veui.ui.EditEffectAction
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.editing.CaptionAction
import com.fenriro.sdk.veui.ui.editing.EffectType
import com.fenriro.sdk.veui.ui.editing.EffectTypeAdapter
import com.fenriro.sdk.veui.ui.editing.MusicAction
import com.fenriro.sdk.veui.ui.editing.StickerEffectAction
import com.fenriro.sdk.veui.ui.editing.TrimmerAction
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.editor.v2.VideoEditorV2ViewModel.ViewState
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import com.fenriro.sdk.veui.ui.widget.BoardView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Video editor screen. It hosts the timeline, the effect panels and text editing, and implements
 * the callbacks of its child sheets and dialogs.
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

    private companion object {
        private const val TAG = "VEV2EditorFragment"
        private const val MIN_EFFECT_DURATION_MS = 500L
        private const val KEY_EXTRA_EDITOR_ARGS = "EXTRA_EDITOR_ARGS"
    }

    private val viewModel: VideoEditorV2ViewModel by viewModel()

    private val binding: FragmentEditorV2Binding by viewBinding()

    var actionCallback: EditorFragment.OnActionCallback? = null

    private var popupWindow: PopupWindow? = null

    // The value is computed once and cached. If it is first read while detached from a context, 0
    // stays for the fragment's lifetime. LazyThreadSafetyMode.NONE means it must only be read from
    // the main thread.
    private val textBackgroundPadding: Float by lazy(LazyThreadSafetyMode.NONE) {
        context?.resources?.getDimension(R.dimen.editor_text_background_padding) ?: 0f
    }

    // Tracks soft keyboard height from global layout passes and keeps the text actions panel above
    // it.
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        private var previousValue: Int = 0

        override fun onGlobalLayout() {
            val keyboardHeight = getKeyboardHeight()
            // Global layout fires on every layout pass, so the margin is only updated when the
            // height actually changes.
            if (keyboardHeight == previousValue) return
            previousValue = keyboardHeight
            updateBottomSpaceHeight(keyboardHeight)
        }

        private fun getKeyboardHeight(): Int {
            val rootView: View = view
                ?: return 0

            val r = Rect()
            rootView.getWindowVisibleDisplayFrame(r)
            // Keyboard height is the part of the root view not covered by the visible window
            // frame. For example, a root of 2000 px and a frame from 0 to 1200 gives 800. With no
            // keyboard the result is usually 0.
            return rootView.height - (r.bottom - r.top)
        }

        private fun updateBottomSpaceHeight(keyboardHeight: Int) {
            // Lifts the text actions panel above the keyboard by adding its height as a bottom
            // margin.
            binding.editorTextActionsView.updateMargin(0, 0, 0, keyboardHeight)
        }
    }

    // handleCheckableEffectType runs on every click, even when the click is then ignored because a
    // UI is already open.
    private val effectTypesAdapter = EffectTypeAdapter { view, effectType ->
        viewModel.handleCheckableEffectType(effectType)
        // A null popup counts as hidden, so only a popup that is showing blocks the click.
        val popupHidden = popupWindow?.isShowing != true
        SdkLogger.debug(TAG, "Click on effect type = $effectType, popup hidden = $popupHidden")
        // Effect type can be clicked only when no UI opened on screen
        if (viewModel.isViewStateDefault() && popupHidden) {
            when (effectType) {
                EffectType.MUSIC -> handleApplyFeature(effectType) {
                    viewModel.loadAudioTracks()
                }

                EffectType.STICKERS -> handleApplyFeature(effectType) {
                    viewModel.loadStickerEffects(effectType)
                }

                EffectType.TEXT -> {
                    if (viewModel.supportsClosedCaptions()) {
                        showTextPopUpDialog(view)
                    } else {
                        handleApplyFeature(effectType) { viewModel.applyTextEffectPopup() }
                    }
                }

                // Colors, masks and visual effects open without the feature check used by the
                // other types.
                EffectType.COLORS, EffectType.MASKS, EffectType.VISUAL -> viewModel.loadCheckableEffects(effectType)

                EffectType.PIXELATION -> handleApplyFeature(effectType) {
                    viewModel.loadCheckableEffects(effectType = EffectType.PIXELATION)
                }

                else -> viewModel.handleEffectType(effectType)
            }
        }
    }


    // Coordinates are saved once, at the end of a gesture. Start, move and delete are ignored
    // here.
    private val boardActionsCallback = object : BoardView.OnActionCallback {

        override fun getVideoSize(): Size? {
            return viewModel.getPreferredVideoSize()
        }

        override fun onStartAction(effect: ObjectEffect) = Unit
        override fun onClick(effect: ObjectEffect?) {
            // While the effects or volume bottom sheet is open, board taps are ignored so the
            // current selection stays unchanged.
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

    private val stickersActionAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
        // Adding a sticker passes the STICKERS feature check first. Replace opens the picker
        // directly, without that check.
        if (item is StickerEffectAction.Add) {
            handleApplyFeature(EffectType.STICKERS) {
                openStickerPicker(false)
            }
        } else if (item is StickerEffectAction.Replace) {
            openStickerPicker(true)
        }
    }

    private val pixelationActionAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
    }

    // All Delete actions remove the currently selected effect. Add and Replace reopen the effect
    // list for their type and pass the action along.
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

    private val captionActionsAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
        // Every caption action is reported to the view model first, and only then is the matching
        // sheet or dialog opened.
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

    private var trimmerActionCallback: VideoTrimmerFragment.ActionCallback? = null
    private val trimmerActionAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
        if (item is TrimmerAction.EditVolume) {
            // Passes true unless the view state is already EditAudio.
            showVolumeBottomSheet(viewModel.getViewStateValue() !is ViewState.EditAudio)
        } else if (item is TrimmerAction.Speed) {
            showSpeedBottomSheet()
        } else if (item is TrimmerAction.Crop) {
            // A null result from the view model means the crop screen is not opened.
            viewModel.getCropRequestParams()?.run {
                actionCallback?.onOpenCropVideo(first, second)
            }
        }
    }

    private val audioActionAdapter = ActionItemAdapter { item ->
        viewModel.handleEffectAction(item)
        if (item is MusicAction.Add) {
            handleApplyFeature(EffectType.MUSIC) {
                viewModel.loadAudioTracks()
            }
        } else if (item is MusicAction.Adjust) {
            val adjustTrack = viewModel.requestAdjustTrack()
            // A missing track is only logged, and no adjust screen is opened.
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

    private val args: EditorArgsV2 by lazy(LazyThreadSafetyMode.NONE) {
        // Throws if the fragment was created without EditorArgsV2 under this key. The args are
        // read on first access and then cached.
        requireArguments().getParcelable<EditorArgsV2>(KEY_EXTRA_EDITOR_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }


    private val timelineCallback: TimelineContainerV2View.ActionCallback = object :
        TimelineContainerV2View.ActionCallback {

        override val supportsScale: Boolean
            get() = false

        override val supportsTimePointers: Boolean
            get() = true

        // The minimum effect length is fixed at 500 ms. The maximum comes from the view model for
        // the selected effect.
        override val minEffectDurationMs: Long
            get() = MIN_EFFECT_DURATION_MS

        // The shortest allowed video range follows the editor config's trimmer minimum.
        override val minRangeDurationMs: Long
            get() = viewModel.getEditorConfig().trimmerMinSourceVideoDurationMs

        override val maxEffectDurationMs: Long
            get() = viewModel.getMaxSelectedEffectDurationMs()

        override val videoTimelineDurationMs: Long
            get() = viewModel.getVideoTimelineDurationMs()

        override fun onOutsideClick() {
            SdkLogger.debug(TAG, "onOutsideClick")
            viewModel.removeEffectSelection()
        }

        override val aspectRatio: Float
            get() = viewModel.provideThumbAspect()

        override fun onLoadThumbs(thumbParams: ThumbParams) {
            viewModel.setTimelineThumbParams(thumbParams)
        }

        override fun changeEffectSelection(effect: TimedEffect?) {
            // Selection changes from the timeline are dropped while the volume sheet is open.
            if (isEditVolumeBottomSheetVisible()) {
                return
            }
            viewModel.changeEffectSelection(effect)
            // Selecting the add-audio placeholder on the timeline opens the music track list
            // through the MUSIC feature check.
            if (effect is AddAudioButtonEffect) {
                handleApplyFeature(EffectType.MUSIC) {
                    viewModel.loadAudioTracks()
                }
            }
        }

        override fun onVideoRangeChanged(range: VideoRecordRange) {
            viewModel.updateVideo(range)
        }

        override fun onVideoRangeClicked(range: VideoRecordRange?) {
            // Video range taps are ignored while either bottom sheet is open.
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
            return viewModel.getTimelineDurationFormatter().format(durationMs)
        }

        override fun onAddVideoClicked() {
            // A null LiveData value is treated like false, so adding sources is refused until the
            // view model has published a value.
            if (viewModel.getCanAddNewSources().value == true) {
                viewModel.pauseVideo()

                val permissionsGranted = requireActivity().permissionsGranted(
                    getPermissionsAllMediaStorage()
                )

                if (permissionsGranted) {
                    openGallery()
                } else {
                    // When media permissions are missing, the request goes through the trimmer
                    // callback. If that callback is null, the click only pauses the video.
                    trimmerActionCallback?.onGalleryPermissionsRequest()
                }
            }
        }

        override fun onTransitionClicked(data: TransitionData) {
            viewModel.loadCheckableEffects(EffectType.TRANSITIONS, transitionData = data)
        }

        override fun onVideoRangeLongClicked(range: VideoRecordRange) = Unit

    }

    // Returning false from handleBackPressed hands the press on. This callback is disabled first,
    // because otherwise the dispatcher would pick it again and loop. It is re-enabled right after,
    // so the next back press reaches the view model again.
    private val backPressedCallback = object: OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            val handled = viewModel.handleBackPressed()
            if (!handled) {
                SdkLogger.debug(TAG, "System back button pressed, handled = $handled")
                isEnabled = false
                requireActivity().onBackPressedDispatcher.onBackPressed()
                isEnabled = true
            }
        }
    }

    private val editorTextActionsViewCallback = object : VideoEditorV2TextActionsView.Callback {

        override fun onAlignmentChanged(currentTextAlignment: TextOnVideoAlignment) {
            viewModel.changeTextAlign(currentTextAlignment)
        }

        override fun onFillTypeChanged(isFillBackground: Boolean) {
            viewModel.changeTextFillBackground(isFillBackground)
        }

        override fun onColorSelectionChanged(isSelected: Boolean) {
            binding.textColorsRecyclerView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        }

        override fun onTypefaceSelectionChanged(isSelected: Boolean) {
            binding.textTypefacesRecyclerView.visibility = if (isSelected) View.VISIBLE else View.INVISIBLE
        }
    }

    private val timelineViewProvider: TimelineViewProvider by inject(named("videoEditingEffectTimelineViewProvider"))
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireContext())
    }

    private val checkableEffectsActionCallback = object : EffectsV2BottomSheet.ActionCallback {
        override fun onApplyEffect(effect: Effect, initialEffect: TimedEffect?) {
            viewModel.applyEffect(effect, initialEffect)
        }

        override fun onEffectSelected(effect: Effect, initialEffect: TimedEffect?) {
            viewModel.playEffectInternal(effect, initialEffect)

            // The timeline transition marker is only updated in the AddTransition state. An
            // EmptyTransitionEffectProvider means "no transition", so the marker is shown as
            // disabled.
            val transitionState = viewModel.getViewStateValue() as? ViewState.AddTransition
            if (transitionState != null) {
                binding.editorTimelineView.setTransitionEnabled(
                    transitionState.data,
                    effect.provider !is EmptyTransitionEffectProvider
                )
            }
        }

        override fun onDiscardEffect(initialEffect: TimedEffect?) {
            viewModel.discardEffect(initialEffect)
        }

        override fun onApplyToAll(effect: Effect) {
            // Type id of transition effects
            if (effect.typeId == 2007) {
                // Effects of any other type id are ignored by "apply to all".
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
}
