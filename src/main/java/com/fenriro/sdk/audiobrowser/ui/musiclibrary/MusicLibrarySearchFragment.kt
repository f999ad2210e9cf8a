/*
 * Lets the user search the whole music library by forwarding text from the search view to the
 * shared MusicLibraryViewModel and showing the ViewModel's LiveData in a TracksAdapter list.
 * onViewCreated wires the search view, the adapter and the observers. onStart and onStop bracket
 * the ViewModel's own start/stop calls and a window-insets listener that pads the root above the
 * keyboard. The last query is kept so load-more requests reuse it, and whether the field had focus
 * at stop is kept so onResume can reopen the keyboard.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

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
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentMusicLibrarySearchBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.hideKeyboard
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.androidx.viewmodel.ext.android.sharedViewModel

/**
 * Fragment that enables searching for tracks from the whole music library.
 */
class MusicLibrarySearchFragment : Fragment(R.layout.fragment_music_library_search) {

    companion object {

        @JvmStatic
        fun newInstance(): MusicLibrarySearchFragment = MusicLibrarySearchFragment()

        /**
         * Delay value handed to the search view together with searchQueryTextListener in
         * setupSearchView.
         */
        private const val SEARCH_DELAY = 300L
    }

    /**
     * Resolved lazily with the activity's base context as its parameter; first use is in
     * setupSearchView, after the fragment is attached, so requireActivity does not throw there.
     */
    private val imageLoader: ImageLoader by inject {
        parametersOf(requireActivity().baseContext)
    }

    private val binding: FragmentMusicLibrarySearchBinding by viewBinding(FragmentMusicLibrarySearchBinding::bind)
    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    /**
     * Starts empty and is updated by searchQueryTextListener, so onLoadMore asks for further pages
     * of the same query.
     */
    private var searchQuery: String = ""
    /**
     * Starts true, so the first onResume requests focus and shows the keyboard; onStop overwrites
     * it with the field's real focus.
     */
    private var searchHasFocus: Boolean = true

    private val trackAdapterCallback: TracksAdapter.TrackCallback =
        object : TracksAdapter.TrackCallback {
            override fun onTogglePlayback(data: AudioContent.TrackState) {
                musicLibraryViewModel.togglePlayback(data)
            }

            override fun onTrackSelected(data: AudioContent.TrackState) {
                musicLibraryViewModel.onTrackSelected(data)
            }

            override fun onTrackCanceled(data: AudioContent.TrackState) {
                musicLibraryViewModel.cancelTrackDownloading()
            }

            override fun onBookmarkTap(data: AudioContent.TrackState) {
                musicLibraryViewModel.onBookmarkTap(data)
            }
        }

    /**
     * Playback and downloading are stopped before searching so no track from the old results keeps
     * playing or loading. The second argument true is what separates this call from the onLoadMore
     * call, which omits it.
     */
    private val searchQueryTextListener = { query: String ->
        musicLibraryViewModel.stopPlayback()
        musicLibraryViewModel.cancelTrackDownloading()
        searchQuery = query
        musicLibraryViewModel.searchTracks(query, true)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupSearchView()

        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) {
            // The spinner shows only for the First status; every other status hides it.
            binding.searchProgress.isVisible = it == AudioContentLoadingStatus.First
        }

        musicLibraryViewModel.noConnectionState.observe(viewLifecycleOwner) {
            // Only a true value hides the keyboard, and nothing happens if the fragment has no
            // context.
            if (!it) return@observe
            val context = context ?: return@observe
            context.hideKeyboard(binding.searchView)
        }
    }

    override fun onStart() {
        super.onStart()
        musicLibraryViewModel.onStart()

        activity?.window?.decorView?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it) { _, windowInsets ->
                val isKeyboardVisible = windowInsets.isVisible(WindowInsetsCompat.Type.ime())
                val imeHeight = windowInsets.getInsets(WindowInsetsCompat.Type.ime()).bottom
                val navBarSize =
                    windowInsets.getInsets(WindowInsetsCompat.Type.navigationBars()).bottom

                if (isKeyboardVisible) {
                    // Example: an ime inset of 900 with a navigation bar inset of 48 gives a
                    // bottom padding of 852.
                    binding.root.setPadding(0, 0, 0, imeHeight - navBarSize)
                } else {
                    binding.root.setPadding(0, 0, 0, 0)
                }

                // The insets are returned unchanged, so other views still receive them.
                windowInsets
            }
        }
    }

    override fun onResume() {
        super.onResume()
        restoreKeyboardState()
    }

    override fun onStop() {
        super.onStop()
        // Read before the view stops so restoreKeyboardState can decide on the next onResume.
        searchHasFocus = binding.searchView.hasFocus()

        // setup this callback with null to unbind
        activity?.window?.decorView?.let {
            ViewCompat.setOnApplyWindowInsetsListener(it, null)
        }

        musicLibraryViewModel.onStop()
    }

    private fun restoreKeyboardState() {
        val binding = binding
        // Short-circuits: requestFocus is called only when focus was saved, and the keyboard opens
        // only if focus was actually granted.
        val focusGranted = searchHasFocus && binding.searchView.requestFocus()
        if (focusGranted) {
            val search = binding.searchView.getEditText()
            val imm =
                activity?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(search, 0)

            binding.searchView.setCancelButtonVisibility(true)
        }
    }

    private fun setupSearchView() = with(binding) {
        searchView.setTextListener(SEARCH_DELAY, searchQueryTextListener)
        searchView.getEditText().addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                // Runs on every edit, unlike the delayed query listener. The no-matches view stays
                // hidden until the next tracksData update decides again.
                musicLibraryViewModel.setSearchProgress(s.toString())
                noMatchesView.isVisible = false
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) =
                Unit

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit
        })

        searchView.setCancelButtonClickListener {
            // Cleanup insets after clearing
            binding.root.setPadding(0, 0, 0, 0)

            // Same stop and cancel order as searchQueryTextListener, then the ViewModel resets the
            // search.
            musicLibraryViewModel.stopPlayback()
            musicLibraryViewModel.cancelTrackDownloading()
            musicLibraryViewModel.onCancelSearch()
        }

        // Built once per view; onLoadMore reads searchQuery when it is called, not when the
        // adapter is created.
        val adapter = TracksAdapter(
            imageLoader = imageLoader,
            defaultBgResource = R.drawable.ic_music_library_track_default,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled(),
            showLoadMoreButton = true,
            onLoadMore = { musicLibraryViewModel.searchTracks(searchQuery) },
            onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() }
        )

        searchRecycler.adapter = adapter
        searchRecycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)

        observeSearchTracks(adapter)
    }

    private fun observeSearchTracks(tracksAdapter: TracksAdapter) {
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) {
            tracksAdapter.supportsFavorite = it
        }
        musicLibraryViewModel.tracksData.observe(viewLifecycleOwner) {
            // The load-more button is set from existsNextPage before the new list is submitted.
            tracksAdapter.showLoadMoreButton(musicLibraryViewModel.existsNextPage())
            tracksAdapter.submitList(it)
            // Shown only for an empty list with non-empty text while loading is idle; an empty
            // list that is still loading shows nothing.
            binding.noMatchesView.isVisible =
                it.isEmpty() && binding.searchView.getText().isNotEmpty() &&
                        musicLibraryViewModel.isAudioContentLoadingIdle()
        }
        musicLibraryViewModel.trackPlaybackProgressData.observe(viewLifecycleOwner) { progress ->
            // update the progress of the first playing track
            val index = tracksAdapter.currentList.indexOfFirst { it.isPlaying }
            val trackVh = binding.searchRecycler.findViewHolderForLayoutPosition(index)

            if (index != -1 && trackVh is TracksAdapter.TrackViewHolder) {
                trackVh.updatePlayingProgress(progress)
            }
        }
        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) {
            // Same LiveData that drives the spinner in onViewCreated; here it sets the adapter's
            // placeholder state.
            tracksAdapter.placeholderState = it
        }
    }
}
