package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.PopupWindow
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ui.ContentFeatureProvider
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.OnAudioBrowserContentCloseHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.databinding.FragmentEditorV2Binding
import com.fenriro.sdk.veui.domain.EditorArgsV2
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import com.fenriro.sdk.veui.ui.OnObjectEffectEditorActionHandler
import com.fenriro.sdk.veui.ui.OnStickerEffectChangeHandler
import com.fenriro.sdk.veui.ui.captions.CaptionsDeleteDialog
import com.fenriro.sdk.veui.ui.editor.EditorFragment
import com.fenriro.sdk.veui.ui.music.EditVolumeCallback
import com.fenriro.sdk.veui.ui.trimmer.VideoTrimmerFragment
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel

class VideoEditorV2Fragment : SdkBaseFragment(),
    OnStickerEffectChangeHandler,
    GalleryPermissionRequestConsumer,
    OnMusicTrackHandler,
    OnAudioBrowserContentCloseHandler,
    VideoCaptionsV2BottomSheet.CaptionsBottomSheetCallback,
    CaptionsDeleteDialog.Callback,
    EditVolumeCallback {

    private val viewModel: VideoEditorV2ViewModel by viewModel()

    private val binding: FragmentEditorV2Binding by viewBinding(FragmentEditorV2Binding::bind)

    /**
     * Extension kept private to this fragment: a 48 px text size gives a 12 px background radius.
     */
    private val TextView.textBackgroundRadius: Float
        get() = textSize / 4

    private val textBackgroundPadding: Float by lazy {
        resources.getDimension(R.dimen.text_background_padding)
    }

    private val effectsBottomSheetFragment: EffectsV2BottomSheet?
        get() = findFragment(EFFECTS_V2_BOTTOM_SHEET_TAG) as? EffectsV2BottomSheet

    private val editVolumeBottomSheetFragment: Fragment?
        get() = findFragment(EDIT_VOLUME_V2_TAG)

    private val isCheckableEffectsBottomSheetVisible: Boolean
        get() = effectsBottomSheetFragment?.isVisible ?: false

    private val isEditVolumeBottomSheetVisible: Boolean
        get() = editVolumeBottomSheetFragment?.isVisible ?: false

    /**
     * Throws if the fragment was created without arguments or without an EditorArgsV2 under
     * "EXTRA_ARGS".
     */
    private val args: EditorArgsV2 by lazy {
        requireNotNull(requireArguments().getParcelable<EditorArgsV2>("EXTRA_ARGS"))
    }
    /**
     * False when there are no arguments. onDestroyView sets it once a session exists, so a
     * recreated view restores the last session instead of starting from args.session.
     */
    private val useLastSavedSession: Boolean get() = arguments?.getBoolean(EXTRA_SAVED_SESSION, false) ?: false

    private val timelineViewProvider: TimelineViewProvider by inject()

    val imageLoader: ImageLoader by inject()

    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
        }
    }

    /**
     * Starts enabled. On back it disables itself and re-dispatches, so the next enabled callback
     * or the activity default handles the press instead of this one again.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Must come before onBackPressed(); while still enabled, the dispatcher would pick
            // this same callback again and loop.
            isEnabled = false
            requireActivity().onBackPressedDispatcher.onBackPressed()
        }
    }

    private var actionCallback: EditorFragment.OnActionCallback? = null
    private var galleryResultHandler: OnGalleryResultHandler? = null
    private var trimmerActionCallback: VideoTrimmerFragment.ActionCallback? = null
    private var requestReplaceSticker: Boolean = false
    private var audioContentRequestResult: ContentFeatureProvider.Result<TrackData>? = null
    private var popupWindow: PopupWindow? = null

    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(binding.videoEditingParentView)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated")
        initViews()
        // Runs after initViews(), because the view model receives the surface holder from the
        // inflated binding.
        viewModel.onCreate(
            args.session,
            useLastSavedSession,
            binding.videoSurfaceView.holder
        )

        // The provider gets only a weak reference, so it does not keep this fragment reachable.
        viewModel.mediaContentProvider.init(WeakReference(this))

        observeData()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        val fragment: Fragment = this
        // Each callback is resolved from the parent fragment first, then from the host context. If
        // neither implements it, an error is logged and the field stays null, so every call site
        // uses ?. and silently does nothing.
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

        // Bound to this fragment's lifecycle, so the dispatcher drops the callback when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onResume() {
        SdkLogger.debug(TAG, "onResume")

        super.onResume()
        // Focus is restored only while the view model is still in the text-editing state.
        if (viewModel.viewStateValue is VideoEditorV2ViewModel.ViewState.EditText) focusOnEditText()
    }

    override fun onPause() {
        SdkLogger.debug(TAG, "onPause")

        super.onPause()
        viewModel.pauseVideo()
    }

    override fun onDestroyView() {
        SdkLogger.debug(TAG, "onDestroyView")

        audioContentRequestResult = null
        if (viewModel.session != null) {
            SdkLogger.debug(TAG, "Update session state")
            // Written into this fragment's own arguments, so the flag survives view recreation and
            // is read back by useLastSavedSession.
            arguments?.putBoolean(EXTRA_SAVED_SESSION, true)
        }
        activity?.window?.decorView?.viewTreeObserver
            ?.removeOnGlobalLayoutListener(globalLayoutListener)
        super.onDestroyView()
        viewModel.stopProcessing()
        popupWindow = null
    }

    override fun onDetach() {
        super.onDetach()
        SdkLogger.debug(TAG, "onDetach")

        // Host references are dropped on detach, so none outlive the attachment.
        actionCallback = null
        galleryResultHandler = null
        trimmerActionCallback = null
    }

    override fun onVolumeChanged(value: Int, video: Boolean) {
        viewModel.handleVolume(value, video)
    }

    override fun onVolumeApply() {
        viewModel.saveChanges()
    }

    override fun onVolumeDiscard(initialVolume: Int?, video: Boolean) {
        viewModel.discardVolume(initialVolume, video)
    }

    fun addFromGallery(ranges: List<VideoRecordRange>) {
        SdkLogger.debug(TAG, "Add media from gallery, count = ${ranges.size}")
        // An empty selection adds nothing, but the trimmer callback is still notified below.
        if (ranges.isNotEmpty()) viewModel.addVideoRanges(ranges)

        trimmerActionCallback?.onTrimmerReady()
    }

    override fun onGalleryPermissionsGranted(granted: Boolean) {
        // A denied permission leaves the gallery closed, with no message.
        if (granted) openGallery()
    }

    override fun onStickerEffectAdded(params: StickerEffectCreationParams) {
        // requestReplaceSticker is the flag set by the last openStickerPicker call.
        viewModel.handleStickerEffect(params, requestReplaceSticker)
    }

    override fun handleAudioBrowserContentClose() {
        SdkLogger.debug(TAG, "handleMusicContentClose")

        audioContentRequestResult = null
    }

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
        // Runs for accepted, rejected and null tracks alike.
        viewModel.resetTrackReplaceState()
    }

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

    private fun openGallery() {
        SdkLogger.debug(TAG, "openGallery")

        val bundle: Bundle = viewModel.createMediaRequestContentBundle()
        val result = viewModel.mediaContentProvider.requestContent(
            requireContext(),
            bundle
        )
        // RequestUi delivers content later through the callback. Content delivers it at once. In
        // both cases null content becomes an empty list, and the gallery result is always sent as
        // ADD_TO_VIDEO_EDITING.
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

    private fun openStickerPicker(replace: Boolean = false) {
        // The flag is set even when the activity is not an OnObjectEffectEditorActionHandler and
        // no picker opens.
        requestReplaceSticker = replace
        (requireActivity() as? OnObjectEffectEditorActionHandler)
            ?.handleAddObjectEffect(ObjectEffect.StickerEffect::class, null)
    }

    private companion object {
        const val TAG = "VEV2EditorFragment"
        const val EXTRA_SAVED_SESSION = "EXTRA_SAVED_SESSION"
        const val EFFECTS_V2_BOTTOM_SHEET_TAG = "EffectsV2BottomSheet"
        const val EDIT_VOLUME_V2_TAG = "EditVolumeV2"
        const val MUSIC_TRACK_MIN_DURATION_MS = 500L
    }
}
