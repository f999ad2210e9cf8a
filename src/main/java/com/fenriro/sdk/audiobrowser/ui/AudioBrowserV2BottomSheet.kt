/*
 * Shows a full-height audio browser sheet that keeps a back stack of child screens (main, search,
 * categories, tracks, error) and hands the chosen track to a host callback. Actions from the
 * shared view model arrive in observeActions. Each one pushes a child fragment whose header
 * becomes its back-stack name, and invalidateHeader then reads that name and the action history to
 * set the title and the close or back icon. The system back press, the close view and search
 * cancel all go through handleBackClick, which pops one child or dismisses the sheet. A picked
 * track either opens a cut sheet or is sent straight to the host, and onDismiss notifies the
 * handlers and releases the player.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.Manifest
import android.content.Context
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserV2BottomSheetBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ui.OnAudioBrowserContentCloseHandler
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.navigationBarHeightPx
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showInfoAlertDialog
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Implements OnMusicTrackHandler so the cut sheet and the direct-apply path both deliver through
 * handleMusicTrack, and DismissListener so the view model learns when the cut sheet closes.
 */
internal class AudioBrowserV2BottomSheet : BottomSheetDialogFragment(),
    OnMusicTrackHandler,
    TrackCutBottomSheet.DismissListener {

    private val binding by viewBinding(vbFactory = FragmentAudioBrowserV2BottomSheetBinding::bind)

    private val viewModel by sharedViewModel<AudioBrowserV2ViewModel>()

    /**
     * Read lazily from the arguments written by newInstance; a sheet created without them throws
     * on first use.
     */
    private val args by lazy {
        requireArguments().getParcelable<AudioBrowserV2Args>(BUNDLE_KEY)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Picks the audio read permission by OS level: READ_MEDIA_AUDIO from API 33 (TIRAMISU) on,
     * READ_EXTERNAL_STORAGE below it.
     */
    private val localProviderPermissions: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Manifest.permission.READ_MEDIA_AUDIO
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }

    /**
     * Registered in a property initializer, so registration happens while the fragment is being
     * constructed, before it starts, which registerForActivityResult requires.
     */
    private val requestLocalProviderPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                viewModel.loadMain()
            } else {
                // On denial, the current top child is replaced by an error screen that reuses its
                // header and shows the no-permission text.
                showErrorFlow(
                    getLastFragmentHeader(),
                    requireContext().getString(R.string.audio_browser_v2_no_permission_description),
                    true
                )
            }
        }

    override fun getTheme() = R.style.Theme_MusicLibraryBottomSheetTheme

    /**
     * The dialog's back press is overridden so it walks the child back stack through
     * handleBackClick instead of closing the whole sheet.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        val dialog =
            object : BottomSheetDialog(requireContext(), theme) {
                override fun onBackPressed() {
                    SdkLogger.debug(TAG, "onBackPressed")
                    handleBackClick()
                }
            }.apply {
                setOnShowListener {
                    val bottomSheetInternal =
                        findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)

                    // Sizes the sheet to the screen height minus the navigation bar and uses the
                    // same value as peek height so it opens at full size. For example, 2400 px
                    // with a 132 px bar gives 2268 px for both.
                    bottomSheetInternal?.let { bottomSheet ->
                        val navigationBarHeight = requireContext().navigationBarHeightPx()
                        val displayMetrics = bottomSheet.resources.displayMetrics
                        val peekHeight = displayMetrics.heightPixels - navigationBarHeight
                        bottomSheet.layoutParams.height = peekHeight
                        bottomSheet.requestLayout()
                        val behavior = BottomSheetBehavior.from(bottomSheet)
                        behavior.peekHeight = peekHeight
                    }

                    // Content loads only after the permission check passes when the view model
                    // needs it; otherwise it loads at once. Playback progress observation also
                    // starts on every show.
                    if (viewModel.requirePermissions()) {
                        checkLocalProviderPermissions()
                    } else {
                        viewModel.loadMain()
                    }

                    viewModel.observePlaybackProgress()
                }
            }
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_audio_browser_v2_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // When the view model reports the feature as not allowed, no main screen is added; an
        // error screen titled with the music header is shown instead.
        if (viewModel.isAllowed()) {
            openMain()
        } else {
            SdkLogger.warning(TAG, "!!! THE LICENSE DOES NOT SUPPORT AUDIO BROWSER V2 !!!")
            showErrorFlow(getString(R.string.music_library_header_music))
        }

        binding.musicLibraryCloseView.setOneFirePerIntervalClickListener {
            handleBackClick()
        }
        binding.tryAgain.setOneFirePerIntervalClickListener {
            viewModel.proceedTryAgain()
        }

        observeActions()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each handler is resolved from the parent fragment first, then from the host context. If
        // neither implements it, an error is logged and the handler stays null.
        trackHandler = if (parentFragment is OnMusicTrackHandler) {
            parentFragment as OnMusicTrackHandler
        } else if (getContext() is OnMusicTrackHandler) {
            getContext() as OnMusicTrackHandler
        } else if (getContext() == null) {
            SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
            null
        } else {
            SdkLogger.error(this::class.java.simpleName, "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback")
            null
        }
        contentCloseHandler = if (parentFragment is OnAudioBrowserContentCloseHandler) {
            parentFragment as OnAudioBrowserContentCloseHandler
        } else if (getContext() is OnAudioBrowserContentCloseHandler) {
            getContext() as OnAudioBrowserContentCloseHandler
        } else if (getContext() == null) {
            SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
            null
        } else {
            SdkLogger.error(this::class.java.simpleName, "Can not get ${OnAudioBrowserContentCloseHandler::class.java.simpleName} callback")
            null
        }
    }

    /**
     * Assigned in onAttach. trackHandler is cleared after a track is delivered and on detach;
     * contentCloseHandler is never cleared here.
     */
    private var trackHandler: OnMusicTrackHandler? = null
    private var contentCloseHandler: OnAudioBrowserContentCloseHandler? = null

    private fun observeActions() {
        // contentIfNotHandled lets each event be consumed once, so observers attached again do not
        // replay a navigation action.
        viewModel.audioContentActionData.observe(viewLifecycleOwner) { event ->
            event?.contentIfNotHandled?.let { action ->
                when (action) {
                    is AudioContentAction.OpenSearch -> {
                        openSearchFragment()
                    }

                    is AudioContentAction.ApplyTrack -> {
                        applyTrack(action.track, action.soundRawData)
                    }

                    is AudioContentAction.Error -> {
                        // Replaces the failing top child with an error screen that keeps that
                        // child's header.
                        showErrorFlow(getLastFragmentHeader(), popBackStack = true)
                    }

                    is AudioContentAction.OpenAllPlaylists -> {
                        openCategoriesFragment(type = Type.PLAYLIST)
                    }

                    is AudioContentAction.OpenAllArtists -> {
                        openCategoriesFragment(type = Type.ARTIST)
                    }

                    is AudioContentAction.OpenAllPopular -> {
                        openTracksFragment()
                    }

                    is AudioContentAction.OpenTracks -> {
                        openTracksFragment(category = action.category)
                    }

                    is AudioContentAction.OpenCategory -> {
                        // A drill-down category opens with its own type rather than a fixed one.
                        openCategoriesFragment(action.category, action.category.type)
                    }

                    is AudioContentAction.OpenTracksByCategory -> {
                        openTracksFragment(action.category, action.soundstripeTag)
                    }

                    is AudioContentAction.BrokenOrUnsupported -> {
                        // A broken or unsupported track only shows a snackbar above the anchor
                        // view; no child fragment is pushed.
                        val result = action.result
                        result.getDescription(requireContext())?.let {
                            dialog?.window?.decorView?.showSnackbar(binding.snackbarAnchor, it)
                        }
                    }

                    else -> {
                        SdkLogger.warning(TAG, "unhandled bottom sheet action $action")
                    }
                }

                // The header is refreshed after every other action, because those may have changed
                // the top of the back stack; the snackbar case leaves it unchanged.
                if (action !is AudioContentAction.BrokenOrUnsupported) {
                    invalidateHeader()
                }
            }
        }
        viewModel.noConnectionState.observe(viewLifecycleOwner) { isNoConnectionState ->
            binding.noConnectionGroup.isVisible = isNoConnectionState
        }
        // Cancelling search behaves exactly like a back press.
        viewModel.searchCancelEvent.observe(viewLifecycleOwner) { event ->
            if (event.contentIfNotHandled == true) {
                handleBackClick()
            }
        }
    }

    /**
     * Returns the name of the topmost back-stack entry, or an empty string when it has none. At
     * least one entry must exist when this is called.
     */
    private fun getLastFragmentHeader(): String {
        return childFragmentManager.getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1)
            .name ?: ""
    }

    private fun openSearchFragment() {
        // Before any new screen is pushed, playback stops, downloads are cancelled and the list is
        // cleared, so the previous preview ends and the new screen starts empty.
        viewModel.stopPlayback()
        viewModel.cancelTrackDownloading()
        viewModel.clearTracksList()
        openSearch()
    }

    private fun openCategoriesFragment(category: AudioContentCategory? = null, type: Type) {
        viewModel.stopPlayback()
        viewModel.cancelTrackDownloading()
        viewModel.clearCategoriesList()
        // Artists always get the fixed artists title. Other types use the category title, or the
        // playlists header when no category is given (the "all playlists" case).
        val header = if (type == Type.ARTIST) {
            getString(R.string.soundtripe_artists)
        } else {
            category?.title ?: getString(R.string.soundstripe_playlists_header)
        }
        openCategories(header, category, type)
    }

    private fun openTracksFragment(category: AudioContentCategory? = null, tag: AudioContentCategory? = null) {
        viewModel.stopPlayback()
        viewModel.cancelTrackDownloading()
        viewModel.clearTracksList()
        // The header comes from the category title, then the tag title, then the trending text.
        // OpenAllPopular passes neither, so it gets trending.
        val header = when {
            category != null -> {
                category.title
            }

            tag != null -> {
                tag.title
            }

            else -> {
                resources.getString(R.string.soundtripe_trending_songs)
            }
        }
        openTracks(header, category, tag)
    }

    override fun onDetach() {
        super.onDetach()
        // Only the track handler is dropped here, so no result is delivered to a host that is
        // gone.
        trackHandler = null
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.stopPlayback()
    }

    /**
     * Does nothing while a track is being processed, so a back press cannot interrupt that work.
     */
    private fun handleBackClick() {
        val isProcessingTrack = viewModel.isProcessingTrack()
        val fragmentsCount = childFragmentManager.backStackEntryCount

        SdkLogger.debug(TAG, "handleBackClick = $isProcessingTrack, fragments count = $fragmentsCount")

        if (!isProcessingTrack) {
            // With more than one child, the newest history entry is removed and search is told it
            // closed if it was on top. Playback and processing stop, and the pop runs immediately
            // so invalidateHeader reads the new top. With only the first screen left, the sheet is
            // dismissed.
            if (fragmentsCount > 1) {
                viewModel.removeActionFromHistory()
                val fragments = childFragmentManager.fragments
                if (fragments.lastOrNull() is AudioBrowserV2SearchFragment) {
                    viewModel.onSearchClose()
                }
                viewModel.stopPlayback()
                viewModel.cancelTrackProcessing()
                childFragmentManager.popBackStackImmediate()
                invalidateHeader()
            } else {
                SdkLogger.debug(TAG, "handleBackClick : dismiss")
                dismiss()
            }
        }
    }

    override fun onTrackCutDismiss() {
        // Closing the cut sheet marks the track as proceeded in the view model.
        viewModel.setTrackProceeded()
    }

    override fun handleMusicTrack(trackData: TrackData?) {
        SdkLogger.debug(TAG, "handleMusicTrack = $trackData")

        // The handler is nulled before dismiss, so the null callback sent from onDismiss cannot
        // reach the host after a real track was delivered.
        trackHandler?.handleMusicTrack(trackData)
        trackHandler = null
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // When no cutting is required and no track was delivered, the host receives null, meaning
        // nothing was chosen. Processing, the player and the no-connection state are then reset
        // for the next show.
        contentCloseHandler?.handleAudioBrowserContentClose()
        if (!args.requireCutting) {
            trackHandler?.handleMusicTrack(null)
        }
        viewModel.cancelTrackProcessing()
        viewModel.releasePlayer()
        viewModel.hideNoConnection()
    }

    /**
     * The main screen is added synchronously under the music header, which becomes the root
     * back-stack name read by invalidateHeader.
     */
    private fun openMain() {
        val screenTitle = resources.getString(R.string.music_library_header_music)

        childFragmentManager.addFragment(
            fragment = AudioBrowserV2MainFragment.newInstance(),
            tag = screenTitle,
            containerViewId = R.id.fragment_container,
            commitNow = true,
        )
    }

    private fun showErrorFlow(header: String, message: String = "", popBackStack: Boolean = false) {
        // When requested, the current top child is popped first, so the error screen takes its
        // place instead of stacking above it.
        if (popBackStack) {
            childFragmentManager.popBackStack()
        }
        childFragmentManager.addFragment(
            AudioBrowserV2ErrorFragment.newInstance(AudioContentAction.Error(message)),
            header,
            R.id.fragment_container,
            true
        )
    }

    private fun openSearch() {
        val screenTitle = getString(R.string.music_library_header_music)

        childFragmentManager.addFragment(
            fragment = AudioBrowserV2SearchFragment.newInstance(),
            tag = screenTitle,
            containerViewId = R.id.fragment_container,
            commitNow = true,
        )
        // Flushes any transactions still queued, such as an earlier non-immediate pop, so the back
        // stack is current when the header is read.
        childFragmentManager.executePendingTransactions()
    }

    private fun openCategories(title: String, category: AudioContentCategory?, type: Type) {
        childFragmentManager.addFragment(
            fragment = AudioBrowserV2CategoriesFragment.newInstance(category, type),
            tag = title,
            containerViewId = R.id.fragment_container,
            commitNow = true,
        )
        childFragmentManager.executePendingTransactions()
    }

    private fun openTracks(title: String?, category: AudioContentCategory? = null, tag: AudioContentCategory? = null) {
        childFragmentManager.addFragment(
            fragment = AudioBrowserV2TracksFragment.newInstance(category, tag),
            tag = title,
            containerViewId = R.id.fragment_container,
            commitNow = true,
        )
        childFragmentManager.executePendingTransactions()
    }

    /**
     * The close icon is shown only when the last recorded action is OpenMain; any deeper screen
     * shows the back icon.
     */
    private fun invalidateHeader() {
        val lastAction = viewModel.getLastAction()
        val closeViewDrawable = if (lastAction is AudioContentAction.OpenMain) {
            R.drawable.ic_music_library_close
        } else {
            R.drawable.ic_music_library_back
        }
        binding.musicLibraryCloseView.setImageResource(closeViewDrawable)
        binding.musicLibraryHeader.text = getLastFragmentHeader()
    }

    private fun applyTrack(track: AudioSource, soundRawData: SoundRawData?) {
        doIfTrackValid(track) { validTrack ->
            if (args.requireCutting) {
                viewModel.prepareTrackCut()
                val videoDurationMs = args.videoDurationMs
                val startOffsetMs = args.fromPositionMs
                val bottomSheet = TrackCutBottomSheet.newInstance(
                    TrackCutArgs(
                        validTrack,
                        videoDurationMs,
                        startOffsetMs,
                        soundRawData,
                        viewModel.provideDefaultTrackImageResource()
                    )
                )
                bottomSheet.show(childFragmentManager, "TrackCutBottomSheet")
            } else {
                // Without cutting, the track is used whole: toMs is set to its full duration. A
                // 180000 ms track yields toMs = 180000.
                val trackData = validTrack.toTrackData().copy(
                    toMs = validTrack.durationMs
                )
                handleMusicTrack(trackData)
            }
        }
    }

    private fun doIfTrackValid(track: AudioSource, action: (sound: AudioSource) -> Unit) {
        // Only local tracks not already marked ACCEPTABLE are checked again by URI against the
        // minimum duration; remote or already accepted tracks pass without a check.
        val validationResult = if (track.trackSource == TrackSource.LOCAL && track.validationResult != TrackDataValidationResult.ACCEPTABLE) {
            viewModel.trackDataValidator.validateByUri(track.uri, args.minTrackDurationMs)
        } else {
            TrackDataValidationResult.ACCEPTABLE
        }
        // A rejected track shows a top toast when the result has a description, and the action is
        // skipped.
        if (validationResult != TrackDataValidationResult.ACCEPTABLE) {
            val context = requireContext()
            validationResult.getDescription(context)?.let {
                context.showTopToast(it)
            }
        } else {
            action(track)
        }
    }

    /**
     * Already granted loads at once. If the OS suggests a rationale, the explanation dialog comes
     * first; otherwise the system request is launched directly.
     */
    private fun checkLocalProviderPermissions() {
        if (ContextCompat.checkSelfPermission(
                requireContext(),
                localProviderPermissions
            ) == PackageManager.PERMISSION_GRANTED
        ) {
            viewModel.loadMain()
        } else {
            if (requireActivity().shouldShowRequestPermissionRationale(localProviderPermissions)) {
                showPermissionDescriptionDialog()
            } else {
                requestLocalProviderPermissionsLauncher.launch(localProviderPermissions)
            }
        }
    }

    private fun showPermissionDescriptionDialog() {
        // The dialog cannot be dismissed by touch. Its cancel path triggers the sheet's back
        // press, which dismisses the sheet when only the root screen exists.
        childFragmentManager.showInfoAlertDialog(
            getString(R.string.permission_library_description_message),
            getString(com.fenriro.sdk.core.ui.R.string.permission_dialog_allow),
            isCancelable = false,
            positiveCallback = {
                requestLocalProviderPermissionsLauncher.launch(localProviderPermissions)
            },
            onCancel = {
                dialog?.onBackPressed()
            }
        )
    }

    companion object {
        private const val BUNDLE_KEY = "EXTRA_MUSIC_LIBRARY_ARGS"
        private const val TAG = "ABV2"

        /**
         * Stores the args under BUNDLE_KEY, where the lazy args property expects to find them.
         */
        fun newInstance(args: AudioBrowserV2Args) = AudioBrowserV2BottomSheet().apply {
            arguments = bundleOf(
                BUNDLE_KEY to args
            )
        }
    }
}
