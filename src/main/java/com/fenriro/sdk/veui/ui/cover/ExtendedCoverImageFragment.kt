/*
 * Drives a cover-selection screen for a video: a surface preview, a thumbnail strip for scrubbing
 * the video position, a Done button that requests a cover, and an optional gallery picker for an
 * outside photo. All state lives in a shared CoverImageViewModel. The fragment pushes picker
 * events into it and observes the external photo, thumbnail metadata and thumbnail bitmaps back
 * into the views. The cover result, cancel and gallery permission requests go to a
 * CoverActionCallback resolved in onAttach. Export and lifecycle callbacks release the surface
 * holder and set it up again, and back presses first cancel a capture that is in progress.
 */
package com.fenriro.sdk.veui.ui.cover

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.core.ui.GalleryPermissionRequestConsumer
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.getPermissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.CoverActionCallback
import com.fenriro.sdk.veui.databinding.FragmentExtendedCoverImageBinding
import com.fenriro.sdk.veui.domain.CoverDataState
import com.fenriro.sdk.veui.ui.OnExportHandler
import com.fenriro.sdk.veui.ui.widget.ThumbnailPickerView
import kotlinx.coroutines.flow.collectLatest
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * Fragment acts as a wrapper for view shown during extended cover.
 * In order for it to receive callbacks it should be either attached to host directly or reside in the host's
 * child fragment manager.
 */
internal class ExtendedCoverImageFragment :
    SdkBaseFragment(R.layout.fragment_extended_cover_image),
    OnExportHandler, GalleryPermissionRequestConsumer {

    companion object {

        const val TAG = "CoverFragment"
        /**
         * Argument key written by newInstance and read by enableRecordingWithoutMask, which falls
         * back to true when the key is absent.
         */
        private const val ENABLE_RECORDING_WITHOUT_MASK = "ENABLE_RECORDING_WITHOUT_MASK"

        @JvmStatic
        fun newInstance(enableRecordingWithoutMask: Boolean): ExtendedCoverImageFragment {
            return ExtendedCoverImageFragment().apply {
                arguments = bundleOf(
                    ENABLE_RECORDING_WITHOUT_MASK to enableRecordingWithoutMask,
                )
            }
        }
    }

    /**
     * Resolved in onAttach and null when neither the parent fragment nor the context implements
     * the interface; every use is null-safe, so the result, cancel and permission requests are
     * then dropped.
     */
    private var actionCallback: CoverActionCallback? = null

    private val binding: FragmentExtendedCoverImageBinding by viewBinding(FragmentExtendedCoverImageBinding::bind)
    private val coverViewModel: CoverImageViewModel by sharedViewModel()
    /**
     * Combined with editorConfig.supportsGalleryOnCover in initViews to decide whether the gallery
     * button is shown.
     */
    private val enableRecordingWithoutMask by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getBoolean(ENABLE_RECORDING_WITHOUT_MASK, true)
    }

    private val imageLoader: ImageLoader by inject { parametersOf(this) }
    /**
     * Registered as a field so the launcher exists before the fragment is created, as the Activity
     * Result API requires; a null uri from a cancelled picker is ignored.
     */
    private val choosePhotoFromGallery = registerForActivityResult(ActivityResultContracts.GetContent()) {
        it?.let { uri -> onGalleryPhotoChosen(uri) }
    }

    /**
     * Kept as one instance so handleBackPressed can remove exactly the observer that the Done
     * button attached; a null event content only logs a warning.
     */
    private val coverImageObserver by lazy(LazyThreadSafetyMode.NONE) {
        Observer<Event<CoverDataState>> {
            when (val cover = it.contentIfNotHandled) {
                is CoverDataState.Success -> {
                    showProgress(false)
                    // Success is the only branch that forwards a result, handing the produced uri
                    // to the host.
                    actionCallback?.onCoverNext(cover.uri)
                }
                is CoverDataState.Progress -> showProgress(true)
                is CoverDataState.Stopped -> {
                    showProgress(false)
                }
                is CoverDataState.Failed -> {
                    showProgress(false)
                    showSnackbar(binding.extendedCoverImageParentView, R.string.err_cover_image)
                }
                null -> SdkLogger.warning(TAG, "Unhandled state - null")
            }
        }
    }

    /**
     * When handleBackPressed does not consume the press, the callback disables itself before
     * calling activity.onBackPressed, so the dispatcher moves on to the next handler instead of
     * re-entering this one.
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
     * Picker events feed the view model: the visible thumb count sets the thumbnail parameters,
     * and scrubbing sets the video position for the preview.
     */
    private val thumbnailPickerActionCallback = object : ThumbnailPickerView.ActionCallback {

        override fun onLoadThumbs(imagesCountPerScreen: Int) {
            coverViewModel.setThumbParams(imagesCountPerScreen)
        }

        override fun onPositionChanged(positionMs: Long) {
            coverViewModel.setVideoPosition(positionMs)
        }
    }

    override val viewsToApplyInsets: Sequence<View?>
        get() = sequenceOf(binding.extendedCoverImageParentView)

    override fun onGalleryPermissionsGranted(isGranted: Boolean) {
        if (isGranted) {
            openGallery()
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the context, which is why the class doc requires
        // direct attachment or a child fragment manager.
        actionCallback = if (parentFragment is CoverActionCallback) {
            parentFragment as CoverActionCallback
        } else if (getContext() is CoverActionCallback) {
            getContext() as CoverActionCallback
        } else {
            if (getContext() == null) {
                SdkLogger.error(javaClass.simpleName, "Fragment not attached to host")
            } else {
                SdkLogger.error(javaClass.simpleName, "Can not get CoverActionCallback callback")
            }
            null
        }

        // Registered with this fragment as lifecycle owner, so the callback is dropped when the
        // fragment is destroyed.
        requireActivity().onBackPressedDispatcher.addCallback(this, onBackCallback)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The holder belongs to the view being torn down; onResume calls setup again for a new
        // view.
        coverViewModel.releaseResources(binding.extendedCoverImageSurfaceView.holder)
    }

    /**
     * The preview is hidden and its resources released for the duration of the export; Done stays
     * disabled until onExportStopped or onExportFinished.
     */
    override fun onExportStarted() = with(binding) {
        extendedCoverImageSurfaceView.isVisible = false
        coverViewModel.releaseResources(extendedCoverImageSurfaceView.holder)

        extendedCoverImageDoneButton.isEnabled = false
    }

    override fun onExportStopped(deniedStoragePermissions: Boolean) = with(binding) {
        extendedCoverImageThumbnailPicker.forceInvalidate()

        extendedCoverImageDoneButton.isEnabled = true

        // Scrubbing stays disabled while a gallery photo is the cover, matching the
        // externalPhotoData observer.
        if (!coverViewModel.isPhotoFromGallery()) {
            extendedCoverImageThumbnailPicker.isEnabled = true
        }

        // With denied storage permissions the holder is released first, so the setup below starts
        // from scratch.
        if (deniedStoragePermissions) {
            coverViewModel.releaseResources(extendedCoverImageSurfaceView.holder)
        }

        coverViewModel.setup(extendedCoverImageSurfaceView.holder)
        coverViewModel.removeExternalPhoto()

        extendedCoverImageSurfaceView.isVisible = true
    }

    override fun onExportFinished() = with(binding) {
        extendedCoverImageDoneButton.isEnabled = true
    }

    override fun onResume() {
        super.onResume()

        with(binding) {
            // Setup on each resume pairs with the releases in onDestroyView and onExportStarted.
            coverViewModel.setup(extendedCoverImageSurfaceView.holder)
            extendedCoverImageSurfaceView.isVisible = true
        }
    }

    private fun showProgress(show: Boolean) {
        with(binding) {
            // Done is disabled while the wait dialog shows, so a second takeCover cannot start
            // mid-capture.
            extendedCoverImageDoneButton.isEnabled = !show
            extendedCoverImageWaitDialog.isVisible = show
        }
    }

    /**
     * Returns true only when the latest state is Progress: the capture is stopped and the observer
     * detached, so a late Success never reaches onCoverNext. Otherwise any external photo is
     * removed and false lets the press continue. For example, Progress gives true and consumes the
     * press, while Success or no value gives false.
     */
    fun handleBackPressed(): Boolean {
        val isShowingProgress: Boolean
        // peekContent reads the state without marking the event handled, so the observer can still
        // consume it.
        if (coverViewModel.videoCoverData.value?.peekContent() == CoverDataState.Progress) {
            coverViewModel.stopCoverProgress()
            coverViewModel.videoCoverData.removeObserver(coverImageObserver)
            isShowingProgress = true
        } else {
            coverViewModel.removeExternalPhoto()
            isShowingProgress = false
        }

        return isShowingProgress
    }

    private fun initViews() {
        with(binding) {
            val clickHandler = coverViewModel.getActionHandler()
            // For example, supportsGalleryOnCover true with the argument false hides the button,
            // and the picker then gets the extra bottom margin below.
            val isGalleryButtonVisible = coverViewModel.editorConfig.supportsGalleryOnCover && enableRecordingWithoutMask
            extendedCoverImageDoneButton.handleOneActionPerInterval(clickHandler) {
                extendedCoverImageDoneButton.isEnabled = false

                coverViewModel.takeCover()
                // Observing again with the same observer and owner is ignored by LiveData, so
                // repeated presses do not stack callbacks.
                coverViewModel.videoCoverData.observe(viewLifecycleOwner, coverImageObserver)
            }
            extendedCoverImageCancelButton.handleOneActionPerInterval(clickHandler) { actionCallback?.onCoverCancel() }
            extendedCoverImageChooseGalleryButton.isVisible = isGalleryButtonVisible
            extendedCoverImageChooseGalleryButton.handleOneActionPerInterval(clickHandler) {
                val activity = requireActivity()
                // With permissions missing, the host is asked to request them, and
                // onGalleryPermissionsGranted opens the gallery once they are granted.
                if (activity.permissionsGranted(getPermissionsAllMediaStorage())) {
                    openGallery()
                } else {
                    actionCallback?.onGalleryPermissionsRequest()
                }
            }
            extendedCoverImageDeleteCoverButton.handleOneActionPerInterval(clickHandler) { coverViewModel.clearSelectionOfExternalImage() }
            extendedCoverImageThumbnailPicker.run {
                setActionCallback(thumbnailPickerActionCallback)
            }

            if (!isGalleryButtonVisible) {
                extendedCoverImageThumbnailPicker.updateMargin(
                    bottom = resources.getDimension(R.dimen.extended_cover_thumbnail_bottom_margin).toInt()
                )
            }
        }
    }

    private fun openGallery() {
        choosePhotoFromGallery.launch("image/*")
    }

    private fun observeData() = with(binding) {
        // Only a gallery photo shows the delete button and background and disables scrubbing;
        // other external photos are loaded but leave the picker enabled.
        coverViewModel.externalPhotoData.nonNull().observe(viewLifecycleOwner) {
            extendedCoverImageDeleteCoverButton.isVisible = it.isFromGallery()
            extendedCoverImageDeleteCoverBackground.isVisible = it.isFromGallery()
            imageLoader.loadImage(extendedCoverImageExternalPhoto, it.uri)

            extendedCoverImageThumbnailPicker.isEnabled = !it.isFromGallery()
        }

        coverViewModel.thumbnailsMetaData.nonNull().observe(viewLifecycleOwner) { meta ->
            extendedCoverImageThumbnailPicker.setThumbsMeta(meta)
        }

        // Collection is paused while the view is below STARTED and is cancelled with the view
        // lifecycle.
        viewLifecycleOwner.lifecycleScope.launchWhenStarted {
            coverViewModel.thumbnailsBitmapData.collectLatest { thumbs ->
                extendedCoverImageThumbnailPicker.setThumbs(thumbs)
            }
        }

    }

    private fun onGalleryPhotoChosen(uri: Uri) {
        // The view model returns false for files it cannot use, and a snackbar then reports the
        // unsupported file.
        val success = coverViewModel.onExternalPhotoChosen(uri, requireContext().contentResolver)
        if (!success) {
            showSnackbar(binding.extendedCoverImageParentView, R.string.err_file_not_supported)
        }
    }
}
