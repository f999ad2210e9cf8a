/*
 * Shows a search box and a list of matching tracks, both backed by a view model shared with the
 * host activity. Debounced text input stops playback and downloads, stores the query and starts a
 * new search. The adapter's load-more button asks for more results for that stored query. LiveData
 * observers drive the spinner, the no-matches view, the adapter's placeholder state and the
 * playing row's progress. onStart and onStop pair view model start/stop with attaching and
 * detaching a keyboard-insets listener, and focus saved in onStop lets onResume reopen the
 * keyboard.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DiffUtil
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserV2SearchBinding
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.NoPredictiveAnimationsLinearLayoutManager
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.hideKeyboard
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class AudioBrowserV2SearchFragment : Fragment(R.layout.fragment_audio_browser_v2_search) {

    /**
     * Koin's sharedViewModel resolves the activity-scoped instance, so this fragment reads and
     * writes the same search state as its siblings.
     */
    private val viewModel by sharedViewModel<AudioBrowserV2ViewModel>()
    /**
     * Resolved lazily on first use, in setupSearchView during onViewCreated, when
     * requireActivity() is already valid.
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(requireActivity().baseContext) }
    /**
     * Last debounced query, empty until the first one arrives; load-more reuses it so paging stays
     * on the same search.
     */
    private var searchQuery = ""
    /**
     * Starts true so the first onResume focuses the search box and opens the keyboard; later
     * values come from onStop.
     */
    private var searchHasFocus = true

    private val binding: FragmentAudioBrowserV2SearchBinding by viewBinding(
        FragmentAudioBrowserV2SearchBinding::bind
    )

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "Search: onViewCreated")

        setupSearchView()

        // The spinner shows only for the First status, and any non-Idle status hides a stale
        // no-matches view.
        viewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) { contentLoadingStatus ->
            binding.searchProgress.isVisible =
                contentLoadingStatus == AudioContentLoadingStatus.First
            if (contentLoadingStatus != AudioContentLoadingStatus.Idle) {
                binding.noMatchesView.isVisible = false
            }
        }



        viewModel.noConnectionState.observe(viewLifecycleOwner) { noConnection ->
            if (noConnection) {
                // Closes the keyboard when the view model reports no connection.
                getContext()?.let { context ->
                    context.hideKeyboard(binding.searchView)
                }
            }
        }
    }

    /**
     * Installed on the window's decor view in onStart and removed in onStop, so it only runs while
     * the binding exists.
     */
    private val insetsListener = object : androidx.core.view.OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
            val imeVisible = insets.isVisible(WindowInsetsCompat.Type.ime())
            val imeInsetsBottom = insets.getInsets(WindowInsetsCompat.Type.ime()).bottom
            val navBarBottom = insets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom
            // The navigation bar height is subtracted from the IME bottom inset; for example, 900
            // px IME and 120 px navigation bar give 780 px of bottom padding. The insets are
            // returned unchanged.
            if (imeVisible) {
                // Move whole content above keyboard
                binding.root.setPadding(0, 0, 0, imeInsetsBottom - navBarBottom)
            } else {
                // Reset padding to 0 when keyboard is closed
                binding.root.setPadding(0, 0, 0, 0)
            }
            return insets
        }
    }

    override fun onStart() {
        super.onStart()
        SdkLogger.debug(TAG, "Search: onStart")
        viewModel.onStart()

        // ViewCompat keeps a single listener per view, so this replaces any other insets listener
        // on the decor view until onStop clears it.
        activity?.window?.decorView?.let { decorView ->
            ViewCompat.setOnApplyWindowInsetsListener(decorView, insetsListener)
        }
    }

    override fun onResume() {
        super.onResume()

        SdkLogger.debug(TAG, "Search: onResume")
        restoreKeyboardState()
    }

    override fun onStop() {
        super.onStop()

        SdkLogger.debug(TAG, "Search: onStop")
        // Focus is captured before the view stops so restoreKeyboardState can decide whether to
        // reopen the keyboard on resume.
        searchHasFocus = binding.searchView.hasFocus()
        activity?.window?.decorView?.let { decorView ->
            ViewCompat.setOnApplyWindowInsetsListener(decorView, null)
        }
        viewModel.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()

        SdkLogger.debug(TAG, "Search: onDestroy")
        // Runs in onDestroy, not onDestroyView, so the view model ends the search only when the
        // fragment itself goes away.
        viewModel.onSearchClose()
    }


    private fun restoreKeyboardState() {
        binding.searchView.let { searchView ->
            if (searchHasFocus && searchView.requestFocus()) {
                searchView.getEditText().apply {
                    val imManager =
                        activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                    imManager.showSoftInput(this, 0)
                }
                searchView.setCancelButtonVisibility(true)
            }
        }
    }

    /**
     * Called only after the debounce delay; new results start from a fresh query via isNewQuery =
     * true.
     */
    private val searchQueryTextListener = { query: String ->
        viewModel.stopPlayback()
        viewModel.cancelTrackDownloading()

        searchQuery = query
        viewModel.searchTracks(query, isNewQuery = true)
    }

    private fun setupSearchView() {

        binding.searchView.let { searchView ->
            searchView.setHint(getString(R.string.soundstripe_search_hint))

            // Typing triggers searchQueryTextListener only after SEARCH_DELAY (300 ms).
            searchView.setTextListener(delayMs = SEARCH_DELAY, searchQueryTextListener)

            // Unlike the debounced listener, this watcher runs on every edit, so the progress
            // state and no-matches view react immediately.
            searchView.getEditText().addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    viewModel.setSearchProgress(query = s.toString())
                    // Hide no results view when user types a new query
                    binding.noMatchesView.isVisible = false
                }

                override fun beforeTextChanged(
                    s: CharSequence?,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })

            searchView.setCancelButtonClickListener {
                // Padding is reset here because cancelling closes the search box, which may happen
                // before an insets pass would reset it.
                binding.root.setPadding(0, 0, 0, 0)
                viewModel.stopPlayback()
                viewModel.cancelTrackDownloading()
                viewModel.onCancelSearch()
            }

            searchView.setDeleteButtonClickListener {
                // Delete only cancels downloads; playback and the current query stay untouched.
                viewModel.cancelTrackDownloading()
            }
        }


        val tracksAdapter = TracksAdapter(
            imageLoader = imageLoader,
            viewModel.provideDefaultTrackImageResource(),
            trackCallback = viewModel.trackAdapterCallback,
            durationFormatter = viewModel.durationFormatter,
            supportsFavorite = false,
            showLoadMoreButton = true,
            onLoadMore = {
                // Request more tracks for the current query
                viewModel.searchTracks(searchQuery)
            },
            onListUpdated = {
                //Track was loaded, so we show load more button if possible
                viewModel.setupLoadMoreButton()
            }
        )

        binding.searchRecycler.adapter = tracksAdapter
        binding.searchRecycler.layoutManager =
            NoPredictiveAnimationsLinearLayoutManager(context)

        observeSearchTracks(tracksAdapter)

    }

    private fun observeSearchTracks(tracksAdapter: TracksAdapter) {


        viewModel.tracksData.observe(viewLifecycleOwner) { list ->
            tracksAdapter.showLoadMoreButton(viewModel.existsNextPage())
            tracksAdapter.submitList(list)

            // For example, an empty list, text "rock" and status Idle show the view; any non-Idle
            // status or empty text hides it.
            val noTracksFound = list.isEmpty() && binding.searchView.getText().isNotEmpty()
            val noConnect = viewModel.audioContentLoadingStatusData.value == AudioContentLoadingStatus.Idle

            // show 'no matches' view
            binding.noMatchesView.isVisible = noTracksFound && noConnect
        }

        viewModel.trackPlaybackProgressData.observe(
            viewLifecycleOwner
        ) { currentPositionMs ->
            val index =
                tracksAdapter.currentList.indexOfFirst { track -> track.isPlaying }
            val playingViewHolder = binding.searchRecycler.findViewHolderForLayoutPosition(index)
            if (playingViewHolder is TracksAdapter.TrackViewHolder && index != DiffUtil.DiffResult.NO_POSITION) {
                // Only the visible holder is updated directly, avoiding a list resubmission on
                // every progress tick.
                playingViewHolder.updatePlayingProgress(currentPositionMs)
            }
        }

        viewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) { loadingStatus ->
            tracksAdapter.placeholderState = loadingStatus
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(): AudioBrowserV2SearchFragment {
            return AudioBrowserV2SearchFragment()
        }

        /**
         * Debounce delay in milliseconds for search input.
         */
        private const val SEARCH_DELAY = 300L
        private const val TAG = "ABV2"
    }
}
