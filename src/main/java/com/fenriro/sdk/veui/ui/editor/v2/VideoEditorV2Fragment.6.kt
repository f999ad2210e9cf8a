package com.fenriro.sdk.veui.ui.editor.v2

import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.setTextBackgroundColor
import com.fenriro.sdk.core.ui.ActionItemAdapter
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.OnAudioBrowserContentCloseHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EditorV2EffectsContent
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ext.asObjectEffectsSet
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.editing.EffectTypeAdapter
import com.fenriro.sdk.veui.ui.editing.TextHelper
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback

/**
 * Editor screen that binds the timeline, effects board, text editor and action lists to the view
 * model, and receives sticker, gallery permission, music, captions and volume callbacks.
 */
class VideoEditorV2Fragment : SdkBaseFragment(),
    OnStickerEffectChangeHandler,
    GalleryPermissionRequestConsumer,
    OnMusicTrackHandler,
    OnAudioBrowserContentCloseHandler,
    VideoCaptionsV2BottomSheet.CaptionsBottomSheetCallback,
    CaptionsDeleteDialog.Callback,
    EditVolumeCallback {

    private companion object {
        private const val TAG = "VEV2EditorFragment"
    }

    private lateinit var effectTypesAdapter: EffectTypeAdapter
    private lateinit var stickersActionAdapter: ActionItemAdapter
    private lateinit var pixelationActionAdapter: ActionItemAdapter
    private lateinit var effectTypesActionsAdapter: ActionItemAdapter
    private lateinit var captionActionsAdapter: ActionItemAdapter
    private lateinit var textActionAdapter: ActionItemAdapter
    private lateinit var textColorAdapter: EditorV2TextColorAdapter
    private lateinit var textTypefaceAdapter: EditorV2TextTypefaceAdapter
    private lateinit var trimmerActionAdapter: ActionItemAdapter

    /**
     * Observers are bound to viewLifecycleOwner, so they are dropped when the view is destroyed
     * and registered again with the next view. The lateinit adapters must be assigned before any
     * observer receives a value, or the access throws UninitializedPropertyAccessException.
     */
    private fun observeData() {
        // peekContent leaves the event unhandled, so the same message can be shown again when a
        // new view observes it. A resource id of 0 means no message and is skipped.
        viewModel.addEffectErrorData.observe(viewLifecycleOwner) { errorMessageRes ->
            errorMessageRes.peekContent()?.takeIf { it != 0 }?.let { errorMessage ->
                val message = getString(errorMessage)
                // The message goes inside the effects bottom sheet while that sheet exists, and
                // otherwise onto the editor's parent view.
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

        viewModel.playerPositionData.nonNull().observe(viewLifecycleOwner) { position ->
            binding.editorTimelineView.setPlayerPosition(position)
            binding.timelineEffectsBoardView.setPosition(position)
        }

        viewModel.screenViewportData.observe(viewLifecycleOwner) { params ->
            binding.timelineEffectsBoardView.setScreenViewport(params.viewPort)
            // A new viewport arrives with its own player position, and both are applied together.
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

        // A selection that is not an ObjectEffect, or is null, reaches the board as null.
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

        viewModel.timelineThumbParams.nonNull().observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let {
                binding.editorTimelineView.setThumbsMeta(it)
            }
        }

        // This is tied to the fragment lifecycle, not the view lifecycle. The block is suspended
        // while the fragment is below RESUMED and cancelled when the fragment is destroyed.
        lifecycleScope.launchWhenResumed {
            viewModel.observeDataCoroutine(this@VideoEditorV2Fragment)
        }

        // getContentIfNotHandled returns the payload only once, so subscribing again after the
        // view is recreated does not repeat the action.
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

        // This is a plain callback property, not a lifecycle-aware observer, and each call of
        // observeData replaces it.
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

        viewModel.checkableListEffectData.nonNull().observe(viewLifecycleOwner) {
            it?.let { bundle ->
                showEffectsBottomSheet(bundle)
            }
        }

        viewModel.undoRedoStateData.observe(viewLifecycleOwner) { undoRedoState ->
            binding.undoView.isEnabled = undoRedoState.canUndo
            binding.redoView.isEnabled = undoRedoState.canRedo
        }

        observeViewState()
    }

    private fun handleTimelineContent(content: EditorV2EffectsContent) {
        SdkLogger.debugInternal(TAG, "handleTimelineContent count = $content")

        binding.apply {
            // The board receives only the object effects, while the timeline receives all effects
            // together with the duration helper.
            timelineEffectsBoardView.setEffects(content.timelineEffects.asObjectEffectsSet())
            // The board's position is applied again after its effects are replaced, so it matches
            // the current playback time without waiting for the next position update.
            timelineEffectsBoardView.setPosition(viewModel.playerPositionMs)
            editorTimelineView.setTimelineCount(content.timelineCount)
            editorTimelineView.setEffects(
                content.timelineEffects,
                content.durationHelper
            )
        }
    }

    private fun onEditTextStyleChanged(viewState: TextHelper.EditorTextViewStyle) {
        SdkLogger.debug(TAG,"onEditTextStyleChanged")
        binding.editTextView.apply {
            // alignment.value is assigned directly as the TextView gravity.
            gravity = viewState.alignment.value
            typeface = viewState.typeface
            // The view state carries color resource ids, which are resolved here against the
            // view's context.
            setTextColor(ContextCompat.getColor(context, viewState.currentForegroundTextColorRes))
            setTextBackgroundColor(
                backgroundColorRes = viewState.currentBackgroundTextColorRes,
                padding = textBackgroundPadding,
                radius = textBackgroundRadius
            )
        }
    }
}
