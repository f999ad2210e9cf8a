package com.fenriro.sdk.veui.ui.editor.v2

import android.graphics.Rect
import android.view.MotionEvent
import android.view.View
import android.widget.PopupWindow
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getSystemStatusBarHeight
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.OnAudioBrowserContentCloseHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.effects.CheckableEffectsBundle
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.EditorAlertType
import com.fenriro.sdk.veui.domain.EditorArgsV2
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.editing.createBasePopupWindow
import com.fenriro.sdk.veui.ui.editing.EffectType
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback
import java.lang.ref.WeakReference

class VideoEditorV2Fragment :
    SdkBaseFragment(),
    OnStickerEffectChangeHandler,
    GalleryPermissionRequestConsumer,
    OnMusicTrackHandler,
    OnAudioBrowserContentCloseHandler,
    VideoCaptionsV2BottomSheet.CaptionsBottomSheetCallback,
    CaptionsDeleteDialog.Callback,
    EditVolumeCallback {

    companion object {
        private const val TAG = "VEV2EditorFragment"

        @JvmStatic
        fun newInstance(args: EditorArgsV2): VideoEditorV2Fragment {
            SdkLogger.debug(TAG, "newInstance")
            return VideoEditorV2Fragment().apply {
                arguments = bundleOf("EXTRA_EDITOR_ARGS" to args)
            }
        }
    }

    private val checkableEffectsActionCallback = CheckableEffectsActionCallback(this)
    private var popupWindow: PopupWindow? = null
    private var audioContentRequestResult: ContentFeatureProvider.Result<TrackData>? = null

    internal fun showAudioMenu() {
        viewModel.pauseVideo()
        if (viewModel.supportsAudioBrowser()) {
            popupWindow = createBasePopupWindow(
                resources = resources,
                layoutInflater = requireActivity().layoutInflater,
                firstItemText = R.string.music_add_audio,
                firstItemIcon = R.drawable.ic_v2_add_audio,
                secondItemText = R.string.voiceover,
                secondItemIcon = R.drawable.ic_voiceover_v2,
                firstItemClick = {
                    requestAudioTrack()
                },
                secondItemClick = {
                    viewModel.prepareVoiceRecord()
                }
            )?.also {
                // createBasePopupWindow may return null; then popupWindow becomes null, nothing is
                // shown and no dismiss listener is attached below.
                it.showAsDropDown(binding.effectsRecyclerView)
            }
            popupWindow?.setOnDismissListener {
                // Closing the menu by any path, including after picking an item, clears the
                // checked effect type.
                viewModel.handleCheckableEffectType(null)
            }
        } else {
            // Without an audio browser there is nothing to choose between, so voice recording
            // starts directly.
            viewModel.prepareVoiceRecord()
        }
    }

    private fun requestAudioTrack(replaceCurrent: Boolean = false) {
        val bundle = viewModel.createRequestTrackBundle(replaceCurrent)
        audioContentRequestResult = viewModel.musicTrackProvider.requestContent(requireContext(), bundle)
        when (val result = audioContentRequestResult) {
            is ContentFeatureProvider.Result.Content -> {
            }

            is ContentFeatureProvider.Result.RequestUi -> {
                // The fragment is passed weakly so the provider does not keep it alive; the
                // completion lambda is empty.
                viewModel.musicTrackProvider.handleResult(WeakReference(this), result.intent) {}
            }

            null -> {
                SdkLogger.warning(TAG, "Unhandled state - null")
            }
        }
    }

    private fun showVolumeBottomSheet(video: Boolean) {
        // Stops a second volume sheet from stacking on top of an open one.
        if (isEditVolumeBottomSheetVisible()) {
            SdkLogger.debug(TAG, "Volume bottom sheet is already visible")
            return
        }

        // Set before the sheet opens and reverted only in the dismiss listener, so both steps must
        // stay paired.
        invalidateViewsInReplaceEffectState(true)
        val volumeParams = viewModel.prepareEditVolume(video)
        SdkLogger.debug(TAG, "Show volume bottom sheet: video = $video, volumeParams = $volumeParams")
        EditVolumeV2BottomSheet
            .newInstance(binding.root.height - getSystemStatusBarHeight(), video, volumeParams)
            .apply {
                setDispatchEventConsumer(VolumeSheetDispatchEventConsumer(this@VideoEditorV2Fragment))
                // showNow commits at once, so dialog is available on the next line for the
                // listener.
                showNow(childFragmentManager, "EditVolumeV2")
                // This listener replaces whatever dismiss listener the dialog had, so all
                // close-time cleanup has to live here.
                dialog?.setOnDismissListener {
                    it.dismiss()
                    invalidateViewsInReplaceEffectState(false)
                    animateSurface(false)
                    viewModel.onCloseEditVolume(video)

                    // Only the non-video (audio) volume edit re-enables gallery sources on the
                    // timeline.
                    if (!video) {
                        binding.editorTimelineView.allowGallerySources(true)
                    }
                }
            }
    }

    private fun showSpeedBottomSheet() {
        SpeedV2BottomSheet
            .newInstance(binding.root.height - getSystemStatusBarHeight())
            .apply {
                setDispatchEventConsumer(SpeedSheetDispatchEventConsumer(this@VideoEditorV2Fragment))
                showNow(childFragmentManager, "SpeedV2BottomSheet")
                setSupportedEffects(viewModel.provideTimeEffects())
                setDoneCallback { timeEffect -> viewModel.playEffectInternal(timeEffect, null) }
            }
    }

    internal fun handleOutsideMotionEvent(event: MotionEvent) {
        when (event.getAction()) {
            MotionEvent.ACTION_UP -> {
                // getHitRect is in the parent's coordinates, so the event's x and y must be in
                // that same space for this check to hold.
                if (checkTouchOnView(event, binding.playButton)) {
                    // The button gets the event for its own touch handling before playback is
                    // toggled.
                    binding.playButton.dispatchTouchEvent(event)
                    viewModel.togglePlay()
                }
            }
        }
    }

    private fun showEffectsBottomSheet(bundle: CheckableEffectsBundle) {
        SdkLogger.debugInternal(TAG, "Show effects bundle = $bundle")

        invalidateViewsInReplaceEffectState(true)
        showDimmedArea(true)
        // A visible sheet is reused and only fed the new bundle, so no second one is created.
        val checkableSheet = if (isCheckableEffectsBottomSheetVisible()) {
            findFragment("EffectsV2BottomSheet") as? EffectsV2BottomSheet
        } else {
            // An empty bundle gives a null id, which makes the flag below false.
            val effectTypeId = bundle.items.firstOrNull()?.effect?.getTypeId()
            EffectsV2BottomSheet
                .newInstance(
                    binding.root.height - getSystemStatusBarHeight(),
                    bundle.name,
                    effectTypeId == 2007
                )
                .apply {
                    showNow(childFragmentManager, "EffectsV2BottomSheet")
                    setImageLoader(imageLoader)
                }
        }
        // The callback and dismiss listener are set again on every call, so a reused sheet's
        // listener captures the latest bundle.
        checkableSheet?.setCallback(checkableEffectsActionCallback)
        checkableSheet?.dialog?.setOnDismissListener {
            SdkLogger.debugInternal(TAG, "onDismiss")
            invalidateViewsInReplaceEffectState(false)
            it.dismiss()
            showDimmedArea(false)
            // Reports whether the bundle that opened or last refreshed the sheet had a selected
            // item.
            viewModel.onCloseCheckableEffects(bundle.firstSelected != null)
        }
        // Called last so that actions raised while handling the bundle reach the callback set
        // above.
        checkableSheet?.handleEffectsBundle(bundle)
    }

    private fun checkTouchOnView(event: MotionEvent, view: View): Boolean {
        val rect = Rect()
        view.getHitRect(rect)
        return rect.contains(
            event.x.toInt(), event.y.toInt()
        )
    }

    private fun handleApplyFeature(type: EffectType, applyActionBlock: () -> Unit) {
        // On refusal the checked type is cleared and a snackbar explains that the position is
        // unavailable.
        if (viewModel.canAddEffect(type)) {
            applyActionBlock.invoke()
        } else {
            viewModel.handleCheckableEffectType(null)
            binding.videoEditingParentView.showSnackbar(getString(R.string.msg_position_unavailable))
        }
    }

    private fun showTextPopUpDialog(anchor: View) {
        popupWindow = createBasePopupWindow(
            resources = resources,
            layoutInflater = requireActivity().layoutInflater,
            firstItemText = R.string.add_text_popup_add_text,
            firstItemIcon = R.drawable.ic_v2_text_effect_add,
            secondItemText = R.string.add_text_popup_add_captions,
            secondItemIcon = R.drawable.ic_v2_add_captions,
            firstItemClick = {
                handleApplyFeature(EffectType.TEXT, TextEffectAction(this))
            },
            secondItemClick = {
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

    internal fun showPixelationPopUpDialog(anchor: View) {
        popupWindow = createBasePopupWindow(
            resources = resources,
            layoutInflater = requireActivity().layoutInflater,
            firstItemText = R.string.add_pixelation_cirlce,
            firstItemIcon = R.drawable.ic_v2_pixelation_circle_add,
            secondItemText = R.string.add_pixelation_square,
            secondItemIcon = R.drawable.ic_v2_pixelation_square_add,
            firstItemClick = {
                viewModel.addPixelationEffect(ObjectEffect.BlurEffect.ShapeType.Circle)
            },
            secondItemClick = {
                viewModel.addPixelationEffect(ObjectEffect.BlurEffect.ShapeType.Square)
            }
        )?.also {
            it.showAsDropDown(anchor)
        }
        popupWindow?.setOnDismissListener {
            viewModel.handleCheckableEffectType(null)
        }
    }

    private fun requestAddCaptions() {
        SdkLogger.debugInternal(TAG, "requestAddCaptions")
        // Existing captions need confirmation first; only the confirmed path passes restart =
        // true.
        if (viewModel.containsCaptions()) {
            viewModel.confirmationDialogProvider.show(
                WeakReference(requireContext()),
                childFragmentManager,
                EditorAlertType.CREATE_NEW_CAPTIONS,
                onPositiveClick = {
                    requestCaptions(true)
                }
            )
        } else {
            requestCaptions(false)
        }
    }

    private fun requestCaptions(restart: Boolean) {
        val captionsRequestAllowed = viewModel.prepareCaptionsProcessing()
        SdkLogger.debug(TAG, "Request captions: allowed = $captionsRequestAllowed, restart = $restart")
        // When processing is not allowed nothing is shown; only the log records it.
        if (captionsRequestAllowed) {
            viewModel.onAddCaptions(restart)
            showCaptionsPreviewBottomSheet()
        }
    }
}
