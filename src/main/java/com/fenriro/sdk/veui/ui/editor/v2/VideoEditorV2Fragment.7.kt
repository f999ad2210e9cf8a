package com.fenriro.sdk.veui.ui.editor.v2

import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ActionItemAdapter
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.OnAudioBrowserContentCloseHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback

class VideoEditorV2Fragment :
    SdkBaseFragment(),
    OnStickerEffectChangeHandler,
    GalleryPermissionRequestConsumer,
    OnMusicTrackHandler,
    OnAudioBrowserContentCloseHandler,
    VideoCaptionsV2BottomSheet.CaptionsBottomSheetCallback,
    CaptionsDeleteDialog.Callback,
    EditVolumeCallback {

    /**
     * When this is null, adjust-track requests from the EditAudio state are silently dropped.
     */
    var actionCallback: EditorFragment.OnActionCallback? = null

    private val audioActionAdapter: ActionItemAdapter =
        AudioActionItemAdapter(
            object : AudioActionItemAdapter.Callback {

                override fun onActionClicked(item: AudioActionItem) {
                    // Taps on disabled items are ignored. Volume opens the volume editor in the
                    // fragment, and every other action goes to the view model.
                    if (item.isEnabled) {
                        when (item.type) {
                            AudioActionType.Volume -> openEditVolume()
                            AudioActionType.CrossFade,
                            AudioActionType.Mute,
                            AudioActionType.Split -> viewModel.onAudioActionClicked(item.type)
                        }
                    }
                }
            }
        )

    private val voiceActionAdapter: ActionItemAdapter =
        VoiceActionItemAdapter(
            object : VoiceActionItemAdapter.Callback {
                override fun onActionClicked(item: VoiceActionItem) {
                    // Same split as the audio adapter. Disabled items do nothing, Volume is
                    // handled here, and the rest go to the view model.
                    if (item.isEnabled) {
                        when (item.type) {
                            VoiceActionType.Volume -> openEditVolume()
                            VoiceActionType.Split,
                            VoiceActionType.Mute,
                            VoiceActionType.Delete,
                            VoiceActionType.CrossFade -> viewModel.onVoiceActionClicked(item.type)
                        }
                    }
                }
            }
        )

    // Updates the screen to match the editor's view state and the voice recording status
    @Suppress("LongMethod")
    private fun observeViewState() {
        // Each branch touches only the views it lists. Any other view keeps whatever an earlier
        // state left it as, so what appears on screen depends on the order of transitions. Default
        // is the state that resets most of the screen.
        viewModel.viewState.nonNull().observe(viewLifecycleOwner) { state ->
            SdkLogger.debug("VEV2EditorFragment", "Received view state = $state")
            if (state == VideoEditorV2ViewModel.ViewState.Default) {
                binding.run {
                    showDimmedArea(false)
                    hideActionsLists()
                    // isInvisible hides a view but keeps its layout space. Setting isVisible to
                    // false would remove it from layout entirely.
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

                    // Gallery sources are turned off only in EditVolume and RecordVoice. Every
                    // branch that leaves those states turns them back on.
                    binding.editorTimelineView.allowGallerySources(true)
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
                // Unlike most states, this one does not call hideActionsLists. Whichever action
                // list was showing stays on screen under the volume editor.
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
                    // Text is copied into the field only while the field is empty. A repeated
                    // EditText emission therefore never overwrites what the user has typed. The
                    // cursor is moved to the end so typing continues after the existing text.
                    state.textToEdit?.let { textToEdit ->
                        if (editTextView.text.toString().isEmpty()) {
                            editTextView.setText(textToEdit.text)
                            editTextView.setSelection(editTextView.length())
                            setTextActionsViewState(textToEdit.textActionsViewState)
                        }
                    }
                    // Focus is requested on every EditText emission, even when the text was not
                    // replaced.
                    focusOnEditText()
                }
            } else if (state == VideoEditorV2ViewModel.ViewState.AddCaptions ||
                state is VideoEditorV2ViewModel.ViewState.EditCaptions
                ) {
                // AddCaptions leaves the action lists alone. Only the edit branch hides them and
                // shows the captions list.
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
                // The adapter gets the new action list before the action row is made visible, so
                // the row never shows stale items.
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
                // When the state asks to adjust the track but carries no effect, the request is
                // only logged and nothing opens.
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
                // The audio and voice action lists are hidden directly here instead of through
                // hideActionsLists.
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
                // These states only clear the action lists. Every other view keeps the visibility
                // set by the previous state.
                hideActionsLists()
            } else if (state is VideoEditorV2ViewModel.ViewState.EditColor) {
                hideActionsLists()
                binding.run {
                    effectsRecyclerView.isInvisible = true
                    effectsBack.isVisible = true
                    effectTypesRecyclerView.isVisible = true
                    // The three effect-editing states share the same layout. They differ only in
                    // the replace flag passed on here.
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
        // This observer is separate from the view-state observer. The dimmed overlay and the
        // record button icon follow the recording status whatever the current view state is.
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

}
