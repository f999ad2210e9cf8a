package com.fenriro.sdk.veui.ui.editor.v2

import android.view.View
import android.view.ViewTreeObserver
import com.fenriro.sdk.core.domain.AlertType
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.forceOpenKeyboardWithDelay
import com.fenriro.sdk.core.ext.getInputMethodManager
import com.fenriro.sdk.core.ui.ActionItemAdapter
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.OnAudioBrowserContentCloseHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.data.EditorNextAction
import com.fenriro.sdk.veui.data.TimelineMode
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.editing.EffectTypeAdapter
import com.fenriro.sdk.veui.ui.editing.TextHelper
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback
import com.fenriro.sdk.veui.ui.widget.BoardView
import java.lang.ref.WeakReference

// This file is one part of the VideoEditorV2Fragment class. It wires up the editor's views,
// click listeners and adapters, and handles the confirmation dialog and next-action flow.
// Members used here but declared in other parts:
//   val viewModel: VideoEditorV2ViewModel
//   val binding: FragmentEditorV2Binding
//   private val timelineViewProvider: TimelineViewProvider
//   val imageLoader: ImageLoader
//   private fun handleNextClick()
//   private fun handleDoneClick()
class VideoEditorV2Fragment : SdkBaseFragment(), OnStickerEffectChangeHandler,
    GalleryPermissionRequestConsumer, OnMusicTrackHandler,
    OnAudioBrowserContentCloseHandler, VideoCaptionsV2BottomSheet.CaptionsBottomSheetCallback,
    CaptionsDeleteDialog.Callback, EditVolumeCallback {

    /**
     * This stays null until it is assigned, and every use goes through ?. so back and preview taps
     * do nothing while it is unset.
     */
    private var actionCallback: EditorFragment.OnActionCallback? = null

    /**
     * Forwards every layout pass of the root view to the view model. It only fires after initViews
     * registers it on the root's ViewTreeObserver.
     */
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            viewModel.onGlobalLayout()
        }
    }

    private lateinit var effectTypesAdapter: EffectTypeAdapter
    private lateinit var boardActionsCallback: BoardView.OnActionCallback

    private lateinit var stickersActionAdapter: ActionItemAdapter
    private lateinit var pixelationActionAdapter: ActionItemAdapter
    private lateinit var effectTypesActionsAdapter: ActionItemAdapter
    private lateinit var captionActionsAdapter: ActionItemAdapter

    private lateinit var textActionAdapter: ActionItemAdapter
    private lateinit var trimmerActionAdapter: ActionItemAdapter
    private lateinit var audioActionAdapter: ActionItemAdapter
    private lateinit var voiceActionAdapter: ActionItemAdapter

    private lateinit var textColorAdapter: EditorV2TextColorAdapter
    private lateinit var textTypefaceAdapter: EditorV2TextTypefaceAdapter
    private lateinit var timelineCallback: TimelineContainerV2View.ActionCallback

    private lateinit var editorTextActionsViewCallback: VideoEditorV2TextActionsView.Callback

    private fun setTextActionsViewState(textActionsViewState: TextHelper.TextActionsViewState) {
        binding.editorTextActionsView.setCurrentTextAlignment(textActionsViewState.alignment)
        binding.editorTextActionsView.setTextFillBackground(textActionsViewState.isFillBackground)
        // Scrolls each list so the selected color and typeface are visible when text editing
        // opens.
        binding.textColorsRecyclerView.scrollToPosition(textActionsViewState.selectedColorIndex)
        binding.textTypefacesRecyclerView.scrollToPosition(textActionsViewState.selectedTypefaceIndex)
    }

    private fun hideActionsLists() {
        binding.apply {
            // INVISIBLE keeps each list's space in the layout, so hiding them does not reflow the
            // surrounding views.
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

    private fun clearFocusFromEditText() {
        binding.apply {
            // Focus moves to the video surface before the keyboard is hidden and the text is
            // cleared, so the edit text stops holding focus. Both the surface and the edit text
            // are read from binding, so binding must exist when this is called.
            videoSurfaceView.requestFocus()
            context?.getInputMethodManager()?.hideSoftInputFromWindow(editTextView.windowToken, 0)
            editTextView.setText("")
        }
    }

    /**
     * Every lateinit adapter and callback above must already be assigned before this runs, or the
     * first read throws UninitializedPropertyAccessException.
     */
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
                setActionCallback(timelineCallback)
                setMode(TimelineMode.MULTI)
                setShouldSetThumbsParamsDirectly(true)
                // In MULTI mode no more than two timelines are shown at once.
                setMaxVisibleTimelineCount(2)
            }
            effectsRecyclerView.apply {
                // With the item animator removed, item changes are redrawn at once instead of
                // running the default change animation.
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

            // Closing the keyboard drops any in-progress view state through the view model.
            editTextView.setOnKeyboardClose {
                viewModel.resetViewState()
            }

            editorTextActionsView.setActionCallback(editorTextActionsViewCallback)

            doneButton.setOneFirePerIntervalClickListener {
                handleDoneClick()
            }

            voiceRecordButton.setOneFirePerIntervalClickListener {
                viewModel.toggleVoiceRecording()
            }

            previewButton.setOneFirePerIntervalClickListener {
                // The export result goes to the callback only, and it is lost if actionCallback is
                // null.
                viewModel.prepareExport(true) { exportParams, exportEffects ->
                    actionCallback?.onPreviewExportRequested(exportParams, exportEffects)
                }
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

    /**
     * ShowDialog hands the next step to the dialog's positive or negative block, while
     * DoActionNext runs it immediately.
     */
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

    /**
     * The default blocks do nothing, so a caller may leave out either the positive or the negative
     * action.
     */
    private fun showConfirmationDialogInternal(
        alertType: AlertType,
        positiveBlock: () -> Unit = {},
        negativeBlock: () -> Unit = {}
    ) {
        SdkLogger.debug("VEV2EditorFragment", "show confirmation dialog = $alertType")

        // The context is passed through a WeakReference, so holding it in the provider does not
        // keep the context from being collected. childFragmentManager ties the dialog to this
        // fragment rather than the activity.
        viewModel.confirmationDialogProvider.show(
            contextRef = WeakReference(requireContext()),
            fragmentManager = childFragmentManager,
            alertType = alertType,
            positiveBlock = positiveBlock,
            negativeBlock = negativeBlock
        )
    }
}
