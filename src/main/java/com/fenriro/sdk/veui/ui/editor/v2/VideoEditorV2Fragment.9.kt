package com.fenriro.sdk.veui.ui.editor.v2

import android.content.res.Resources
import androidx.core.os.bundleOf
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.effects.Effect
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getSystemStatusBarHeight
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.OnAudioBrowserContentCloseHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.veui.data.transitions.EmptyTransitionEffectProvider
import com.fenriro.sdk.veui.domain.EditorArgsV2
import com.fenriro.sdk.veui.ext.scaleAnimator
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback

// The screen that hosts the video editor.
class VideoEditorV2Fragment :
    SdkBaseFragment(),
    OnStickerEffectChangeHandler,
    GalleryPermissionRequestConsumer,
    OnMusicTrackHandler,
    OnAudioBrowserContentCloseHandler,
    VideoCaptionsV2BottomSheet.CaptionsBottomSheetCallback,
    CaptionsDeleteDialog.Callback,
    EditVolumeCallback {

    var actionCallback: EditorFragment.OnActionCallback? = null

    private var audioContentRequestResult: ContentFeatureProvider.Result<TrackData>? = null

    private fun handleNextClick() {
        // Next is ignored while an audio browser result is pending, so export never starts with
        // the audio browser on screen.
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

    private fun handleDoneClick() {
        viewModel.handleTextDone(binding.editTextView, textBackgroundPadding, binding.editTextView.textBackgroundRadius)
        binding.editorTextActionsView.clearSelection()
    }

    private fun showCaptionsPreviewBottomSheet() {
        VideoCaptionsV2BottomSheet
            .newInstance(calculatePeekHeightOfCaptionBottomSheet(), calculateMaxHeightOfCaptionBottomSheet())
            .show(childFragmentManager, "CaptionsBottomSheet")

        // Next and back are hidden while the captions preview is up.
        invalidateStateOnCaptionsPreviewVisible(isVisible = true)
    }

    private fun calculateMaxHeightOfCaptionBottomSheet(): Int = IntArray(2)
        .let { videoSurfaceViewCoordinates ->
            binding.videoSurfaceView.getLocationInWindow(videoSurfaceViewCoordinates)
            videoSurfaceViewCoordinates[1]
        }.let { videoSurfaceViewY ->
            Resources.getSystem().displayMetrics.heightPixels.minus(videoSurfaceViewY) + getSystemStatusBarHeight()
        }

    private fun calculatePeekHeightOfCaptionBottomSheet(): Int = IntArray(2)
        .let { playButtonCoordinates ->
            binding.playButton.getLocationInWindow(playButtonCoordinates)
            playButtonCoordinates[1]
        }.let { playButtonY ->
            Resources.getSystem().displayMetrics.heightPixels
                .minus(playButtonY)
                .plus(binding.playButton.height) + getSystemStatusBarHeight()
        }

    private fun invalidateTransitionIcons(effect: Effect) {
        // Only acts in the AddTransition state, whose data is used as the transition index on the
        // timeline.
        val viewState = viewModel.viewStateValue as? VideoEditorV2ViewModel.ViewState.AddTransition ?: return
        binding.editorTimelineView.setTransitionEnabled(
            index = viewState.data,
            enabled = effect.provider !is EmptyTransitionEffectProvider
        )
    }

    private fun animateSurface(selected: Boolean) {
        // Selection enlarges the surface by 5%.
        val scaleFactor = if (selected) 1.05F else 1F
        binding.videoSurfaceView.scaleAnimator(scaleFactor).start()
    }

    private fun showDimmedArea(isDimmedAreaVisible: Boolean) {
        SdkLogger.debugInternal("VEV2EditorFragment", "showDimmedArea = $isDimmedAreaVisible")
        with(binding) {
            timelineDimmedArea.isVisible = isDimmedAreaVisible
            editorTimelineView.showDimmedArea(isDimmedAreaVisible)
            // Timeline touches are off while the dimmed area shows.
            editorTimelineView.enableTouches(!isDimmedAreaVisible)
        }
    }

    private fun invalidateStateOnCaptionsPreviewVisible(isVisible: Boolean) {
        SdkLogger.debugInternal("VEV2EditorFragment", "invalidateStateOnCaptionsPreviewVisible = $isVisible")
        binding.editorNextButton.isInvisible = isVisible
        binding.backButton.isInvisible = isVisible
    }

    override fun onBottomSheetCanceled() {}

    override fun onEditVolumeChangeInProgress(isInProgress: Boolean) {}

    private fun invalidateViewsInReplaceEffectState(isEffectSwitching: Boolean) {
        with(binding) {
            // Undo and redo stay hidden whatever the flag is.
            undoView.isInvisible = true
            redoView.isInvisible = true
            previewButton.isInvisible = isEffectSwitching
            editorNextButton.isInvisible = isEffectSwitching
            backButton.isInvisible = isEffectSwitching
            // Gallery sources are blocked on the timeline while an effect is switching.
            editorTimelineView.allowGallerySources(!isEffectSwitching)
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(args: EditorArgsV2): VideoEditorV2Fragment {
            SdkLogger.debug("VEV2EditorFragment", "newInstance")
            return VideoEditorV2Fragment().apply {
                arguments = bundleOf("EXTRA_EDITOR_ARGS" to args)
            }
        }
    }
}
