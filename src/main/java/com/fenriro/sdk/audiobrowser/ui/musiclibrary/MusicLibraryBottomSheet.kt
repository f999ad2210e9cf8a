/*
 * Shows a music library as a full-height bottom sheet dialog and hands the track the user picks to
 * a parent fragment or to the host context. A shared view model emits AudioContentAction events.
 * observeMusicLibraryActions turns each event into a transaction on childFragmentManager, and
 * validateMusicLibraryHeader then sets the header text from the name of the top back-stack entry
 * and sets the close or back icon from the view model's lastAction. The system back button and the
 * close button both go through processBackClick, which either pops one inner screen or dismisses
 * the sheet. A picked track is validated first, then either opened in TrackCutBottomSheet or
 * delivered through handleMusicTrack. On dismiss the sheet clears the shared view model state.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibraryBottomSheetBinding
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserArgs
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2Args
import com.fenriro.sdk.audiobrowser.ui.AudioBrowserV2ErrorFragment
import com.fenriro.sdk.audiobrowser.ui.AudioContentAction
import com.fenriro.sdk.audiobrowser.ui.TrackCutArgs
import com.fenriro.sdk.audiobrowser.ui.TrackCutBottomSheet
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.SoundRawData
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.replaceFragment
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Implements OnMusicTrackHandler itself, so handleMusicTrack is the single path that forwards a
 * chosen track and closes the sheet, and implements TrackCutBottomSheet.DismissListener to learn
 * when the cut sheet closes.
 */
class MusicLibraryBottomSheet : BottomSheetDialogFragment(), OnMusicTrackHandler, TrackCutBottomSheet.DismissListener {
    private val binding by viewBinding(FragmentMusicLibraryBottomSheetBinding::bind)
    /**
     * Koin's sharedViewModel scopes this view model to the host activity, so its state outlives
     * the sheet; this is why onDismiss resets it explicitly.
     */
    private val musicLibraryViewModel by sharedViewModel<MusicLibraryViewModel>()
    /**
     * Arguments come from newInstance under BUNDLE_KEY; a missing value throws on first access,
     * and NONE locking is enough because the value is read only from fragment callbacks on the
     * main thread.
     */
    private val args by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<AudioBrowserV2Args>(BUNDLE_KEY)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Resolved in onAttach, and nulled after a track is delivered so that the dismiss callback
     * does not send a second, null result.
     */
    private var trackDataHandler: OnMusicTrackHandler? = null
    /**
     * True while an error screen is on top; while it is true the error snackbar stays hidden, and
     * processBackClick clears it when leaving the error screen.
     */
    private var isErrorShown = false

    /**
     * Overrides onBackPressed so the system back button pops inner screens instead of always
     * closing the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                processBackClick()
            }
        }.apply {
            // On each show, sizes the sheet to the screen height minus the navigation bar and sets
            // peekHeight to the same value so the sheet opens fully expanded, e.g. 2400 px minus
            // 126 px gives 2274 px for both.
            setOnShowListener {
                findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.let {
                    val height = it.resources.displayMetrics.heightPixels - navigationBarHeightPx
                    it.layoutParams.height = height
                    it.requestLayout()
                    BottomSheetBehavior.from(it).peekHeight = height
                }
                musicLibraryViewModel.observePlaybackProgress()
            }
        }
    }

    // Get the height of the navigation bar
    private val navigationBarHeightPx: Int
        get() {
            // getIdentifier returns 0 when the platform defines no such dimension, and the height
            // then falls back to 0.
            val resourceId =
                resources.getIdentifier("navigation_bar_height", "dimen", "android")
            return if (resourceId > 0) {
                resources.getDimensionPixelSize(resourceId)
            } else 0
        }

    override fun getTheme(): Int = R.style.Theme_MusicLibraryBottomSheetTheme

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes priority over the host context; when neither implements the
        // interface, the error is only logged and tracks are never delivered.
        trackDataHandler = when {
            parentFragment is OnMusicTrackHandler -> parentFragment as OnMusicTrackHandler
            getContext() is OnMusicTrackHandler -> getContext() as OnMusicTrackHandler
            getContext() == null -> {
                SdkLogger.error(
                    javaClass.simpleName,
                    "Fragment not attached to host"
                )
                null
            }
            else -> {
                SdkLogger.error(
                    javaClass.simpleName,
                    "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback"
                )
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the reference so the detached host is not kept alive.
        trackDataHandler = null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_music_library_bottom_sheet, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without the license feature, an error screen becomes the first back-stack entry instead
        // of the main library screen.
        if (FenriroLicenseManager.license.supportsMusicLibrary) {
            setMusicLibraryMainFragment()
        } else {
            SdkLogger.error(TAG, "!!! THE LICENSE DOES NOT SUPPORT MUSIC LIBRARY FEATURE !!!")
            childFragmentManager.addFragment(
                AudioBrowserV2ErrorFragment.newInstance(AudioContentAction.Error()),
                resources.getString(R.string.music_library_header_music),
                R.id.fragment_container,
                true,
            )
        }

        // Close clicks are throttled to one per interval and share the back logic, so the button
        // either steps back or closes, depending on the current screen.
        binding.musicLibraryCloseView.setOneFirePerIntervalClickListener {
            processBackClick()
        }
        observeMusicLibraryActions()

        binding.tryAgain.setOneFirePerIntervalClickListener {
            musicLibraryViewModel.proceedTryAgain()
        }

        // Each event is consumed once; the snackbar is anchored above snackbarAnchor in the dialog
        // window and is skipped while a full error screen is shown.
        musicLibraryViewModel.errorSnackbarData.observe(viewLifecycleOwner) { event ->
            if (event.getContentIfNotHandled() == true && !isErrorShown) {
                dialog?.window?.decorView
                    ?.showSnackbar(binding.snackbarAnchor, getString(R.string.music_library_content_unavailable))
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Pads the sheet root from the bottom by the keyboard height minus the navigation bar
        // height, e.g. 900 − 126 = 774 px, so content stays above the keyboard; the padding is
        // reset to 0 when the keyboard hides, and the insets are passed on unconsumed.
        activity?.window?.decorView?.let { decorView ->
            ViewCompat.setOnApplyWindowInsetsListener(decorView) { _, insets ->
                if (insets.isVisible(WindowInsetsCompat.Type.ime())) {
                    val imeHeight = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                    val uiNavigationBarsHeight = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
                    binding.root.setPadding(
                        0, 0, 0, imeHeight - uiNavigationBarsHeight
                    )
                } else {
                    binding.root.setPadding(0, 0, 0, 0)
                }
                insets
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Removes the listener from the activity's decor view so it stops touching this sheet's
        // binding after onStop.
        activity?.window?.decorView?.let { decorView ->
            ViewCompat.setOnApplyWindowInsetsListener(decorView, null)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Only stops previews here; the player is released in onDismiss.
        musicLibraryViewModel.stopPlayback()
    }

    private fun observeMusicLibraryActions() {
        // Each action is consumed once, and the header is refreshed after every action, including
        // unhandled ones.
        musicLibraryViewModel.audioContentActionData.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.let { action ->
                when (action) {
                    is AudioContentAction.OpenAllCategories ->
                        openFragment(action, resources.getString(R.string.music_library_collections))
                    is AudioContentAction.OpenAllGenres ->
                        openFragment(action, resources.getString(R.string.music_library_genres))
                    is AudioContentAction.OpenTracks ->
                        openFragment(action, action.category.title)
                    is AudioContentAction.OpenAllPopular ->
                        openFragment(action, resources.getString(R.string.music_library_all_tracks))
                    is AudioContentAction.OpenSearch ->
                        openSearchFragment()
                    is AudioContentAction.ApplyTrack ->
                        applyTrack(action.track, action.soundRawData)
                    is AudioContentAction.Error -> showError(action)
                    else -> SdkLogger.warning(TAG, "Unhandled bottom sheet action = $action")
                }
                validateMusicLibraryHeader()
            }
        }

        // The retry group is shown only while the view model reports no connection; tryAgain asks
        // the view model to retry.
        musicLibraryViewModel.noConnectionState.observe(viewLifecycleOwner) { state ->
            binding.noConnectionGroup.visibility = if (state) View.VISIBLE else View.GONE
        }

        musicLibraryViewModel.searchCancelEvent.observe(viewLifecycleOwner) { event ->
            if (event.getContentIfNotHandled() == true) {
                // Cancelling search acts like a back press.
                processBackClick()
            }
        }
    }

    /**
     * Stops playback and downloads before navigating so nothing from the old screen keeps running,
     * and executes the transaction at once so the new entry is already on top when
     * validateMusicLibraryHeader reads its name.
     */
    private fun openFragment(action: AudioContentAction, header: String) {
        musicLibraryViewModel.apply {
            stopPlayback()
            cancelTrackDownloading()
        }
        childFragmentManager.replaceFragment(
            fragment = ContentMusicLibraryFragment.newInstance(action),
            tag = header,
            containerViewId = R.id.fragment_container,
            addNewFragment = true,
        )
        childFragmentManager.executePendingTransactions()
    }

    /**
     * Same as openFragment, but first clears old search results so the search screen opens empty.
     */
    private fun openSearchFragment() {
        musicLibraryViewModel.apply {
            stopPlayback()
            cancelTrackDownloading()
            clearSearchList()
        }
        childFragmentManager.replaceFragment(
            fragment = MusicLibrarySearchFragment.newInstance(),
            tag = getString(R.string.music_library_header_music),
            containerViewId = R.id.fragment_container,
            addNewFragment = true,
        )
        childFragmentManager.executePendingTransactions()
    }

    /**
     * popBackStack is queued rather than run at once, so getLastFragmentHeader still reads the
     * entry being replaced, and the error screen takes over that screen's header.
     */
    private fun showError(action: AudioContentAction) {
        isErrorShown = true
        childFragmentManager.popBackStack()
        childFragmentManager.addFragment(
            AudioBrowserV2ErrorFragment.newInstance(action),
            getLastFragmentHeader(),
            R.id.fragment_container,
            true
        )
    }

    /**
     * Reads the name of the top back-stack entry, with null turned into an empty string; it throws
     * if the back stack is empty.
     */
    private fun getLastFragmentHeader(): String {
        return childFragmentManager
            .getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1)
            .name.orEmpty()
    }

    /**
     * This becomes the root entry, the one that ONE_FRAGMENT counts.
     */
    private fun setMusicLibraryMainFragment() {
        childFragmentManager.addFragment(
            MusicLibraryMainFragment.newInstance(),
            resources.getString(R.string.music_library_header_music),
            R.id.fragment_container,
            true
        )
    }

    private fun processBackClick() {
        // With only the root entry left, back closes the sheet without a track.
        if (childFragmentManager.backStackEntryCount > ONE_FRAGMENT) {
            // peekContent reads the current action without consuming it. Leaving an error screen
            // clears the flag, drops the Error from the view model history and pops immediately.
            if (musicLibraryViewModel.audioContentActionData.value?.peekContent() is AudioContentAction.Error) {
                isErrorShown = false
                musicLibraryViewModel.removeActionFromHistory()
                childFragmentManager.popBackStackImmediate()
                validateMusicLibraryHeader()
            } else if (musicLibraryViewModel.lastAction is AudioContentAction.OpenMain) {
                handleMusicTrack(null)
            } else {
                // Stops playback, cancels downloads, hides the retry view and drops the action
                // from history, then pops synchronously so the header below reflects the new top
                // entry.
                musicLibraryViewModel.apply {
                    stopPlayback()
                    cancelTrackDownloading()
                    hideNoConnection()
                    removeActionFromHistory()
                }

                childFragmentManager.popBackStack()
                childFragmentManager.executePendingTransactions()

                validateMusicLibraryHeader()
            }
        } else {
            handleMusicTrack(null)
        }
    }

    /**
     * The close icon is used for the main, favorite and recent screens and the back icon for all
     * others; the header text comes from the name of the top back-stack entry.
     */
    private fun validateMusicLibraryHeader() {
        val lastAction = musicLibraryViewModel.lastAction
        val activeIcon =
            if (lastAction is AudioContentAction.OpenMain
                || lastAction is AudioContentAction.OpenFavorite
                || lastAction is AudioContentAction.OpenRecent
            ) {
                R.drawable.ic_music_library_close
            } else {
                R.drawable.ic_music_library_back
            }

        binding.musicLibraryCloseView.setImageResource(activeIcon)
        binding.musicLibraryHeader.text =
            childFragmentManager
                .getBackStackEntryAt(childFragmentManager.backStackEntryCount - 1)
                .name
    }

    private fun applyTrack(track: AudioSource, soundRawData: SoundRawData?) {
        // With cutting required, the cut sheet opens as a child starting at 0 ms for the video
        // duration, and this sheet stays open. Otherwise the track is converted to TrackData with
        // its source duration and delivered, which dismisses the sheet.
        doIfTrackValid(track) {
            when {
                args.requireCutting -> {
                    TrackCutBottomSheet.newInstance(
                        TrackCutArgs(
                            track = track,
                            videoDurationMs = args.videoDurationMs,
                            fromPositionMs = 0L,
                            soundRawData = soundRawData,
                            defaultCoverRes = musicLibraryViewModel
                                .audioBrowserManager
                                .provideDefaultTrackImageRes()
                        )
                    )
                        .show(childFragmentManager, "TrackCutBottomSheet")
                    musicLibraryViewModel.stopPlayback()
                }
                else -> handleMusicTrack(track.toTrackData().copy(durationMs = track.durationMs))
            }
        }
    }

    /**
     * Only LOCAL tracks are checked, by uri against the minimum duration; other sources count as
     * ACCEPTABLE.
     */
    private fun doIfTrackValid(track: AudioSource, action: (AudioSource) -> Unit) {
        val trackDataValidationResult = when (track.trackSource) {
            TrackSource.LOCAL -> {
                musicLibraryViewModel.trackDataValidator.validateByUri(
                    uri = track.uri,
                    minDurationMs = args.minTrackDurationMs,
                )
            }
            else -> TrackDataValidationResult.ACCEPTABLE
        }

        if (trackDataValidationResult != TrackDataValidationResult.ACCEPTABLE) {
            // A rejected track shows a top toast when the result has a description, and the action
            // is not run.
            requireContext().run {
                trackDataValidationResult.getDescription(this)?.also { description ->
                    showTopToast(description)
                }
            }
        } else {
            action.invoke(track)
        }
    }

    override fun handleMusicTrack(trackData: TrackData?) {
        // A non-null track goes to the handler, and the handler is then cleared so that
        // onMusicLibraryDismiss does not also send null. A null track only dismisses the sheet.
        trackData?.run {
            trackDataHandler?.handleMusicTrack(this)
            trackDataHandler = null
        }
        dismiss()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Because the view model is shared, its player, search list, jobs and connection state are
        // reset here so the next sheet starts clean.
        musicLibraryViewModel.apply {
            releasePlayer()
            clearSearchList()
            cancelMusicLibraryJobs()
            hideNoConnection()
        }

        onMusicLibraryDismiss()
    }

    override fun onTrackCutDismiss() {
        // Tells the view model the track was handled once the cut sheet closes.
        musicLibraryViewModel.setTrackProceeded()
    }

    private fun onMusicLibraryDismiss() {
        // When cutting is required, no null result is sent on dismiss; otherwise a handler that is
        // still set learns that nothing was picked.
        if (!args.requireCutting) {
            trackDataHandler?.handleMusicTrack(null)
        }
    }

    companion object {
        const val TAG = "MusicLibraryBottomSheet"
        private const val BUNDLE_KEY = "EXTRA_MUSIC_LIBRARY_ARGS"
        /**
         * Back-stack depth at which back closes the sheet instead of popping.
         */
        private const val ONE_FRAGMENT = 1

        /**
         * Stores the arguments under BUNDLE_KEY, where the lazy args property reads them.
         */
        fun newInstance(args: AudioBrowserV2Args): MusicLibraryBottomSheet {
            return MusicLibraryBottomSheet().apply {
                arguments = bundleOf(BUNDLE_KEY to args)
            }
        }
    }
}
