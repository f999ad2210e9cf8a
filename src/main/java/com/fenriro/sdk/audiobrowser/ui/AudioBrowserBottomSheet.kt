/*
 * Shows a bottom-sheet dialog for browsing categories, remote tracks and the device's audio
 * library, previewing tracks and handing a chosen track back to the host. Data moves one way: the
 * view model publishes state, playback progress, connection and permission events as LiveData, and
 * observeData turns each into list submissions, header text, error views and scroll positions.
 * User actions from the adapter callback, search field and buttons go back to the view model. A
 * chosen or downloaded track is validated, and local tracks are checked by URI, before it goes to
 * the handler found in onAttach; the sheet then dismisses. initViews runs from the dialog's show
 * listener and reads trackFooterAdapter, so it relies on onViewCreated having already created that
 * adapter.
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
import androidx.annotation.VisibleForTesting
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.os.bundleOf
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserConfig
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.data.ContentData
import com.fenriro.sdk.audiobrowser.data.LoadingStatus
import com.fenriro.sdk.audiobrowser.data.TrackLoadingException
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserBinding
import com.fenriro.sdk.audiobrowser.domain.DurationTrackData
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.ext.toTrackData
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getDescription
import com.fenriro.sdk.core.ext.whenStateAtLeast
import com.fenriro.sdk.core.ui.OnMusicTrackHandler
import com.fenriro.sdk.core.ui.ext.getResIdFromAttr
import com.fenriro.sdk.core.ui.ext.hide
import com.fenriro.sdk.core.ui.ext.removeDecorations
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.setVisibleOrGoneWithAlpha
import com.fenriro.sdk.core.ui.ext.setVisibleOrInvisibleWithAlpha
import com.fenriro.sdk.core.ui.ext.showInfoAlertDialog
import com.fenriro.sdk.core.ui.ext.showTopToast
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AudioBrowserBottomSheet : BottomSheetDialogFragment() {

    /**
     * Set in onAttach from the parent fragment or the host context, and cleared in onDetach. While
     * it is null, applyTrack still dismisses the sheet but delivers no track.
     */
    private var trackDataHandler: OnMusicTrackHandler? = null

    private val binding: FragmentAudioBrowserBinding by viewBinding(FragmentAudioBrowserBinding::bind)

    private val viewModel by viewModel<AudioBrowserV1ViewModel>()
    /**
     * Resolved lazily with the activity's base context, so the first access must happen while
     * attached. trackDataAdapter reads it when initViews first touches that adapter.
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(requireActivity().baseContext) }

    /**
     * On API 33 and above the audio-specific media permission is requested; older versions fall
     * back to the general storage read permission.
     */
    private val myLibraryPermission: String = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        Manifest.permission.READ_MEDIA_AUDIO
    } else {
        Manifest.permission.READ_EXTERNAL_STORAGE
    }

    /**
     * Registered at field initialisation, before the fragment is created, as the Activity Result
     * API requires. A grant opens the library. A denial closes the sheet only in the LOCAL config;
     * in other configs the current content stays on screen.
     */
    private val requestLibraryPermissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            if (isGranted) {
                viewModel.openLibrary()
            } else if (viewModel.getAudioBrowserConfig() == AudioBrowserConfig.LOCAL) {
                dismiss()
            }
        }

    /**
     * Read once on first use. It throws if the fragment was built without newInstance, because no
     * parcelable is stored under the key.
     */
    private val args: AudioBrowserArgs by lazy {
        requireArguments().getParcelable<AudioBrowserArgs>(EXTRA_AUDIO_BROWSER_ARGS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Footer row after the track rows in the ConcatAdapter. Its lambda asks the view model for the
     * next page, and setLoadingStatus switches its placeholder state.
     */
    @VisibleForTesting
    internal lateinit var trackFooterAdapter: ReposLoadStateAdapter

    /**
     * Receives row events from AudioBrowserAdapter. Selecting a track and toggling its playback
     * both go through doIfTrackValid. Seeking is split into pause, position updates and resume.
     */
    private val trackAdapterCallback = object : AudioBrowserAdapter.ActionCallback {
        override fun onTrackSelected(data: BrowserTrackData.Track) {
            SdkLogger.debug(TAG, "onTrackSelected = $data")
            applyTrack(data.durationTrackData)
        }

        override fun onOpenCategory(data: BrowserTrackData.Category) {
            viewModel.openCategory(data)
        }

        override fun onStartDownloading(data: BrowserTrackData.Track) {
            viewModel.downloadTrack(data)
        }

        override fun onCancelDownloading(data: BrowserTrackData.Track) {
            viewModel.cancelDownloadingTrack(data)
        }

        // Uses the same validation as selection, so a local file that fails the check shows a
        // toast instead of playing.
        override fun onTogglePlayback(data: BrowserTrackData.Track) {
            doIfTrackValid(data.durationTrackData) {
                viewModel.togglePlayback(data)
            }
        }

        // Playback is paused while the user drags the position and resumed in
        // onStopCurrentTrackPositionChange.
        override fun onStartCurrentTrackPositionChange() {
            viewModel.pauseSelectedTrack()
        }

        override fun onCurrentTrackPositionChanged(positionMs: Long) {
            viewModel.setSelectedTrackPosition(positionMs)
        }

        override fun onStopCurrentTrackPositionChange() {
            viewModel.resumeSelectedTrack()
        }
    }

    /**
     * Gets the same validator and minimum duration that doIfTrackValid uses for selection.
     */
    @VisibleForTesting
    internal val trackDataAdapter by lazy {
        AudioBrowserAdapter(
            imageLoader,
            trackAdapterCallback,
            viewModel.getDurationFormatter(),
            viewModel.getTrackDataValidator(),
            args.minTrackDurationMs
        )
    }

    /**
     * Every text change in the search field is forwarded unchanged to the view model.
     */
    private val searchQueryTextListener: (String) -> Unit = { query ->
        viewModel.performSearch(query)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment is checked before the host context, so a nested host takes
        // precedence over the activity.
        trackDataHandler = when {
            parentFragment is OnMusicTrackHandler -> parentFragment as OnMusicTrackHandler
            getContext() is OnMusicTrackHandler -> getContext() as OnMusicTrackHandler
            else -> {
                // Only the log message differs between the two failure cases; in both, no handler
                // is kept.
                if (getContext() == null) {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Fragment not attached to host"
                    )
                } else {
                    SdkLogger.error(
                        this::class.java.simpleName,
                        "Can not get ${OnMusicTrackHandler::class.java.simpleName} callback"
                    )
                }
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        // Drops the host reference so a detached sheet cannot call into it.
        trackDataHandler = null
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): BottomSheetDialog {
        // Back never closes the dialog directly. The view model decides, and the sheet closes when
        // currentStateData emits null.
        return object : BottomSheetDialog(requireContext(), theme) {
            override fun onBackPressed() {
                viewModel.handleBackPressed()
            }
        }.apply {
            // Fixes the sheet to a fraction of the screen height and uses the same value as peek
            // height. For example, a 2000 px screen gives 1400 px for both.
            setOnShowListener { _ ->
                findViewById<View>(com.google.android.material.R.id.design_bottom_sheet)?.run {
                    val screenHeight = (resources.displayMetrics.heightPixels * DISPLAY_HEIGHT_PERCENT).toInt()
                    layoutParams.height = screenHeight
                    requestLayout()
                    BottomSheetBehavior.from(this).peekHeight = screenHeight
                }

                // Wiring happens after the dialog is shown, at which point onViewCreated has
                // already created trackFooterAdapter for the ConcatAdapter below.
                initViews()
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_audio_browser, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        trackFooterAdapter = ReposLoadStateAdapter {
            viewModel.loadMoreTracks()
        }
        observeData()
    }

    private fun initViews() {
        // Returns without wiring anything if the fragment is no longer attached.
        val context = context ?: return
        with(binding) {
            audioBrowserTrackList.layoutManager = LinearLayoutManager(context)
            audioBrowserTrackList.adapter = ConcatAdapter(trackDataAdapter, trackFooterAdapter)

            audioBrowserTrackSearch.setTextListener(0, searchQueryTextListener)
            audioBrowserCloseView.setOneFirePerIntervalClickListener {
                // The close button goes through the dialog's back handling, so it behaves exactly
                // like the system back press.
                dialog?.onBackPressed()
            }
            audioBrowserLibraryView.setOneFirePerIntervalClickListener {
                viewModel.askLibraryPermissions()
            }
            (audioBrowserTrackList.itemAnimator as? SimpleItemAnimator)?.let {
                it.addDuration = 0
                it.removeDuration = 0
                it.changeDuration = 0
            }

            audioBrowserCameraTrackResetBtn.setOneFirePerIntervalClickListener {
                viewModel.resetActiveAudioTrack()
            }

            audioBrowserConnectionErrorBtn.setOneFirePerIntervalClickListener {
                viewModel.retryLastOperation()
            }
        }
    }

    /**
     * Every observer uses the view lifecycle, so it stops when the view is destroyed and is added
     * again when a new view is created.
     */
    private fun observeData() = with(viewModel) {
        connectionLiveData.observe(this@AudioBrowserBottomSheet.viewLifecycleOwner) {
            viewModel.handleInternetConnection(it)
        }
        currentStateData.observe(this@AudioBrowserBottomSheet.viewLifecycleOwner) { state ->
            if (state == null) {
                dismiss()
            } else {
                // Activated only at the category root, meaning Categories content with no category
                // selected.
                binding.audioBrowserCloseView.isActivated =
                    state.contentData is ContentData.Categories && state.contentData.category == null
                // The loading status is applied first, then titles, the search text and finally
                // any downloaded track.
                setLoadingStatus(state.loadingStatus, state.contentData, state.lastChosenItem)
                setContentData(contentData = state.contentData)
                setSearchQuery(query = state.searchQuery)
                // A finished download is applied like a selection: it is validated and delivered,
                // and the sheet is dismissed.
                state.downloadedTrack?.let {
                    applyTrack(it)
                }
            }
        }
        // Progress goes to the first row flagged as playing. Because trackDataAdapter is first in
        // the ConcatAdapter, its list index equals the layout position. Rows that are off screen
        // have no view holder and are skipped.
        selectedTrackCurrentPosition.observe(this@AudioBrowserBottomSheet.viewLifecycleOwner) { progress ->
            val trackIndex = trackDataAdapter.currentList.indexOfFirst {
                it is BrowserTrackData.Track && it.isPlaying
            }
            val viewHolder = binding.audioBrowserTrackList.findViewHolderForLayoutPosition(trackIndex)
            (viewHolder as? AudioBrowserAdapter.TrackViewHolder)?.updatePlayingProgress(progress)
        }
        // The event wrapper delivers its content once, so a re-delivered event does not ask for
        // permission again.
        askLibraryPermissions.observe(this@AudioBrowserBottomSheet.viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.takeIf { it }?.let {
                checkLibraryPermissions()
            }
        }

        // Only when the caller asks for it does the bar show the active track's title; the
        // container is hidden when the data is null.
        if (args.observeActiveAudioTrack) {
            activeAudioTrack.observe(viewLifecycleOwner) { data ->
                binding.audioBrowserCameraTrackName.text = data?.title
                binding.audioBrowserCameraTrackContainer.isVisible = data != null
            }
        }

        // A one-shot event, so each connection failure shows at most one toast.
        connectionToastEvent.observe(viewLifecycleOwner) { event ->
            event?.getContentIfNotHandled()?.takeIf { it }?.let {
                context?.showTopToast(R.string.audio_browser_connection_error_toast)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Playback of the selected track follows the fragment's resumed state: it restarts here
        // and stops in onPause.
        viewModel.resumeSelectedTrack()
    }

    override fun onPause() {
        viewModel.stopPlayback()
        super.onPause()
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The view model is told before the dismissal itself proceeds.
        viewModel.onClose()
        super.onDismiss(dialog)
    }

    private fun checkLibraryPermissions() {
        val context = requireContext()
        val grantedPermission = ContextCompat.checkSelfPermission(context, myLibraryPermission)
        // If already granted, the library opens. If the activity says a rationale is due, the
        // explanation dialog comes first. Otherwise the system prompt is launched directly.
        when {
            grantedPermission == PackageManager.PERMISSION_GRANTED -> {
                viewModel.openLibrary()
            }

            requireActivity().shouldShowRequestPermissionRationale(myLibraryPermission) -> {
                showPermissionDescriptionDialog()
            }

            else -> {
                requestLibraryPermissionsLauncher.launch(myLibraryPermission)
            }
        }
    }

    private fun showPermissionDescriptionDialog() {
        val descriptionMessage = getString(R.string.permission_library_description_message)
        val permissionAllowBtnText = getString(com.fenriro.sdk.core.ui.R.string.permission_dialog_allow)
        // The first lambda launches the system prompt. The second, in the LOCAL config only,
        // routes through the dialog's back handling.
        childFragmentManager.showInfoAlertDialog(
            descriptionMessage,
            permissionAllowBtnText,
            false,
            {
                requestLibraryPermissionsLauncher.launch(myLibraryPermission)
            },
            {
                if (viewModel.getAudioBrowserConfig() == AudioBrowserConfig.LOCAL) {
                    dialog?.onBackPressed()
                }
            }
        )
    }

    /**
     * Connection errors use their own view with a retry button and hide the search field. Any
     * other error shows its message and icon, placed above the text, in errorView and leaves
     * search as it is.
     */
    private fun showError(error: TrackLoadingException) {
        if (error is TrackLoadingException.ConnectionError) {
            binding.errorView.isGone = true
            binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(true)
            binding.audioBrowserConnectionErrorBtn.isVisible = true
            binding.audioBrowserConnectionErrorProgressBar.isGone = true
            binding.audioBrowserTrackSearch.isGone = true
        } else {
            binding.audioBrowserConnectionErrorView.isGone = true
            binding.errorView.setVisibleOrGoneWithAlpha(true)
            binding.errorView.setText(error.messageResId)
            binding.errorView.setCompoundDrawablesWithIntrinsicBounds(0, error.iconResId, 0, 0)
        }
    }

    /**
     * Validates the track, converts it to the handler's type, hands it over and closes the sheet.
     */
    private fun applyTrack(track: DurationTrackData) {
        doIfTrackValid(track) {
            trackDataHandler?.handleMusicTrack(track.toTrackData())
            dismiss()
        }
    }

    private fun doIfTrackValid(track: DurationTrackData, action: (DurationTrackData) -> Unit) {
        // Only tracks with a LOCAL source are checked, by URI against the minimum duration from
        // the args. Every other source is accepted without a check.
        val validationResult: TrackDataValidationResult = if (track.source == TrackSource.LOCAL) {
            viewModel.getTrackDataValidator().validateByUri(track.uri, args.minTrackDurationMs)
        } else {
            TrackDataValidationResult.ACCEPTABLE
        }

        if (validationResult == TrackDataValidationResult.ACCEPTABLE) {
            action(track)
        } else {
            val context = requireContext()
            // A rejected track produces a toast only when the result has a description; otherwise
            // nothing visible happens.
            validationResult.getDescription(context)?.let { description ->
                context.showTopToast(description)
            }
        }
    }

    @VisibleForTesting
    internal fun applyDivider(tracksType: BrowserTrackData?) {
        with(binding.audioBrowserTrackList) {
            removeDecorations()
            val itemDecorationResId = when (tracksType) {
                is BrowserTrackData.Category -> {
                    if (tracksType.trackCategory.hasSubCategories) {
                        requireContext().getResIdFromAttr(R.attr.audioBrowserCategoryItemDividerDrawable)
                    } else {
                        requireContext().getResIdFromAttr(R.attr.audioBrowserSubCategoryItemDividerDrawable)
                    }
                }

                is BrowserTrackData.Track -> {
                    requireContext().getResIdFromAttr(R.attr.audioBrowserTrackItemDividerDrawable)
                }

                else -> R.drawable.bg_track_item_divider

            }
            // The theme attribute may resolve to no resource at all
            if (itemDecorationResId != 0) {
                // If the drawable cannot be loaded, the list is left with no divider, since the
                // old ones were already removed.
                val trackDivider =
                    ResourcesCompat.getDrawable(
                        requireContext().resources,
                        itemDecorationResId,
                        requireContext().theme
                    ) ?: return
                val dividerItemDecoration = DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL)
                dividerItemDecoration.setDrawable(trackDivider)
                binding.audioBrowserTrackList.addItemDecoration(dividerItemDecoration)
            }
        }
    }

    /**
     * View changes run in submitList's commit callback, after the adapter has applied the new
     * list, and are gated by whenStateAtLeast(CREATED).
     */
    private fun setLoadingStatus(status: LoadingStatus, contentData: ContentData, lastChosenItem: BrowserTrackData?) {
        if (status is LoadingStatus.InProgress) {
            trackDataAdapter.submitList(emptyList()) {
                whenStateAtLeast(Lifecycle.State.CREATED) {
                    // A retry only swaps the retry button for a progress bar, which keeps the
                    // connection error view on screen while the request runs.
                    if (status.isRetry) {
                        binding.audioBrowserConnectionErrorProgressBar.isVisible = true
                        binding.audioBrowserConnectionErrorBtn.isGone = true
                    } else {
                        binding.errorView.setVisibleOrGoneWithAlpha(false)
                        binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                        trackFooterAdapter.placeholderState = PlaceholderState.Loading
                        binding.audioBrowserTrackSearch.isVisible = true
                        binding.audioBrowserTrackSearch.isActivated = false
                        binding.audioBrowserTrackList.removeDecorations()
                    }
                }
            }
        } else if (status is LoadingStatus.SuccessLoadMore) {
            trackDataAdapter.submitList(status.trackList) {
                whenStateAtLeast(Lifecycle.State.CREATED) {
                    binding.errorView.setVisibleOrGoneWithAlpha(false)
                    binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                    trackFooterAdapter.placeholderState = PlaceholderState.Loading
                    binding.audioBrowserTrackSearch.isVisible = true
                    binding.audioBrowserTrackSearch.isActivated = false
                }
            }
        } else if (status is LoadingStatus.Success) {
            // The footer offers LoadMore only when the list starts with a Track and the content is
            // not the Library. For example, remote tracks get LoadMore, while library tracks,
            // categories and an empty list get Idle.
            val firstTrackType = status.trackList.firstOrNull()
            val placeHolderState = if (firstTrackType is BrowserTrackData.Track) {
                if (contentData is ContentData.Library) {
                    PlaceholderState.Idle
                } else {
                    PlaceholderState.LoadMore
                }
            } else {
                PlaceholderState.Idle
            }
            trackFooterAdapter.placeholderState = placeHolderState
            // Captured before submitList so that the callback can tell whether the content
            // actually changed. Only then does it scroll, to the last chosen item or to the top.
            val oldList = trackDataAdapter.currentList
            trackDataAdapter.submitList(status.trackList) {
                whenStateAtLeast(Lifecycle.State.CREATED) {
                    binding.errorView.setVisibleOrGoneWithAlpha(false)
                    binding.audioBrowserConnectionErrorView.setVisibleOrGoneWithAlpha(false)
                    binding.audioBrowserTrackSearch.isVisible = true
                    binding.audioBrowserTrackSearch.isActivated = true
                    applyDivider(status.trackList.firstOrNull())
                    if (status.trackList != oldList) {
                        trackDataAdapter.currentList.let { currentList ->
                            val scrollPosition = findItemIndex(currentList, lastChosenItem)
                            (binding.audioBrowserTrackList.layoutManager as? LinearLayoutManager)
                                ?.scrollToPositionWithOffset(scrollPosition, 0)
                        }
                    }
                }
            }
        } else if (status is LoadingStatus.Error) {
            // The list is cleared and the footer reset before the error view is shown.
            trackDataAdapter.submitList(emptyList())
            trackFooterAdapter.placeholderState = PlaceholderState.Idle
            showError(status.error)
        }
    }

    private fun setContentData(contentData: ContentData) {
        // The title and search hint depend on the content type. The library button is visible for
        // categories and tracks, and invisible in the library itself.
        val (title, hint) = when (contentData) {
            is ContentData.Categories -> {
                visibilityLibraryView(true)
                (contentData.category?.title
                    ?: getString(R.string.audio_browser_title_category)) to
                        if (contentData.category?.hasParent == true) {
                            R.string.audio_browser_hint_search_sub_categories
                        } else {
                            R.string.audio_browser_hint_search_categories
                        }
            }

            is ContentData.Library -> {
                visibilityLibraryView(false)
                getString(R.string.audio_browser_title_library) to
                        R.string.audio_browser_hint_search_tracks
            }

            is ContentData.Tracks -> {
                visibilityLibraryView(true)
                (contentData.category?.title
                    ?: getString(R.string.audio_browser_title_empty_category)) to
                        R.string.audio_browser_hint_search_tracks
            }
        }
        binding.audioBrowserTitleView.text = title
        binding.audioBrowserTrackSearch.setHint(getString(hint))
    }

    private fun visibilityLibraryView(isVisible: Boolean) {
        // In the REMOTE config the button is always hidden. Otherwise it becomes visible or
        // invisible with a fade, and when invisible it keeps its layout space.
        if (viewModel.getAudioBrowserConfig() == AudioBrowserConfig.REMOTE) {
            binding.audioBrowserLibraryView.hide()
        } else binding.audioBrowserLibraryView.setVisibleOrInvisibleWithAlpha(isVisible)
    }

    private fun setSearchQuery(query: String?) {
        // Writes to the field only when the text differs, which avoids pushing the same text back
        // into it and possibly firing the search listener again.
        if (query != binding.audioBrowserTrackSearch.getText()) {
            binding.audioBrowserTrackSearch.setText(query.orEmpty())
        }
    }

    /**
     * Returns true for every error other than the two not-found cases.
     */
    private fun shouldHideSearch(error: TrackLoadingException): Boolean {
        return error !is TrackLoadingException.TracksNotFound && error !is TrackLoadingException.CategoriesNotFound
    }

    @VisibleForTesting
    internal fun findItemIndex(itemList: List<BrowserTrackData>, item: BrowserTrackData?): Int {
        // Tracks are matched by id, so an instance with changed state such as isPlaying still
        // counts as the same row. Other items are matched by equality. For example, a chosen
        // category at index 3 gives 3, while a null or missing item gives 0.
        val foundItem = item?.let { chosenItem ->
            itemList.withIndex()
                .find { (_, it) ->
                    if (it is BrowserTrackData.Track && chosenItem is BrowserTrackData.Track) it.durationTrackData.id == chosenItem.durationTrackData.id
                    else it == item
                }
        }
        return foundItem?.index ?: 0
    }

    companion object {
        const val TAG = "AudioBrowserBottomSheet"
        /**
         * The fraction of the screen height used for the sheet's height and its peek height.
         */
        private const val DISPLAY_HEIGHT_PERCENT = 0.7
        private const val EXTRA_AUDIO_BROWSER_ARGS = "EXTRA_AUDIO_BROWSER_ARGS"

        /**
         * The only path that stores the args that the lazy args property requires.
         */
        fun newInstance(args: AudioBrowserArgs): AudioBrowserBottomSheet {
            return AudioBrowserBottomSheet().apply {
                arguments = bundleOf(EXTRA_AUDIO_BROWSER_ARGS to args)
            }
        }
    }
}
