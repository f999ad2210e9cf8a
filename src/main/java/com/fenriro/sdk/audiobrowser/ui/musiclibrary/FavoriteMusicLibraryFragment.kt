/*
 * Shows the favorite tracks in a list fed by a view model shared with the host activity, and
 * passes row taps for playback, selection, cancelling and bookmarks back to that view model.
 * Observers attached when the view is created cover loading status, the favorite flag and playback
 * progress. The favorites list itself is only observed between onResume and onPause, and each
 * resume asks the view model to load favorites again. Leaving the screen stops playback and turns
 * tab scrolling back on.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentFavoriteMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class FavoriteMusicLibraryFragment : Fragment(R.layout.fragment_favorite_music_library) {

    private val binding by viewBinding(FragmentFavoriteMusicLibraryBinding::bind)

    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    /**
     * Built on first access in onViewCreated, so imageLoader and the view model are resolved then.
     * It lives on the fragment, so it is reused when the view is recreated.
     */
    private val favoriteTracksAdapter: TracksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TracksAdapter(
            imageLoader = imageLoader,
            defaultBgResource = R.drawable.ic_music_library_track_default,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled()
        )
    }

    private val imageLoader: ImageLoader by inject(parameters = { parametersOf(requireActivity().baseContext) })

    /**
     * Routes row events to the view model, and tags playback toggles as coming from the favorites
     * source.
     */
    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTogglePlayback(data: AudioContent.TrackState) {
            musicLibraryViewModel.togglePlayback(
                data = data,
                sourceData = MusicLibraryViewModel.PlaybackDataSource.FAVORITE
            )
        }

        override fun onTrackSelected(data: AudioContent.TrackState) {
            musicLibraryViewModel.onTrackSelected(data)
        }

        // The track argument is ignored, so the view model cancels its current download whatever
        // row was tapped.
        override fun onTrackCanceled(data: AudioContent.TrackState) {
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onBookmarkTap(data: AudioContent.TrackState) {
            musicLibraryViewModel.onBookmarkTap(track = data, handleFavoriteData = true)
        }
    }

    private var recyclerLayoutManager: RecyclerView.LayoutManager? = null

    /**
     * Size of the list last shown, compared with each update to decide whether to jump to the top.
     */
    private var lastListSize = 0

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        recyclerLayoutManager = LinearLayoutManager(requireContext())

        binding.favoritesRecycler.layoutManager = LinearLayoutManager(requireContext())
        binding.favoritesRecycler.adapter = favoriteTracksAdapter

        observeFavoriteData()
    }

    private fun observeFavoriteData() {
        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) {
            binding.progress.visibility =
                if (it is AudioContentLoadingStatus.First) View.VISIBLE else View.GONE
        }

        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) {
            // This flag changes how every row is drawn, so the whole list is rebound rather than
            // diffed.
            favoriteTracksAdapter.supportsFavorite = it
            binding.favoritesRecycler.adapter?.notifyDataSetChanged()
        }

        musicLibraryViewModel.trackPlaybackProgressData.observe(viewLifecycleOwner) { progressMs ->
            val index = favoriteTracksAdapter.currentList.indexOfFirst { it.isPlaying }
            val holder = binding.favoritesRecycler.findViewHolderForLayoutPosition(index)
                    as? TracksAdapter.TrackViewHolder
            if (index != RecyclerView.NO_POSITION && holder != null) {
                holder.updatePlayingProgress(progressMs)
            }
        }
    }

    override fun onResume() {
        super.onResume()

        SdkLogger.debug(TAG, "onResume")

        // The spinner shows only while nothing is cached yet, so a reload over existing data does
        // not cover the list.
        binding.progress.visibility =
            if (musicLibraryViewModel.favoriteTracksData.value.isNullOrEmpty()) View.VISIBLE else View.GONE

        musicLibraryViewModel.loadFavoriteTracks()

        // LiveData hands a new observer the current value at once, so the cached list is shown
        // before the reload finishes.
        musicLibraryViewModel.favoriteTracksData.observe(viewLifecycleOwner) { observer(it) }
    }

    /**
     * A null list is ignored and leaves the screen as it was.
     */
    private val observer = { data: List<AudioContent.TrackState>? ->
        SdkLogger.debug(TAG, "Update tracks")

        data?.let {
            val recycler = binding.favoritesRecycler
            favoriteTracksAdapter.submitList(data) {
                // Posting waits for the layout pass after the diff is applied, so
                // canScrollVertically reflects the new rows.
                recycler.post {
                    val canBeScrolled =
                        recycler.canScrollVertically(-1) || recycler.canScrollVertically(1)
                    musicLibraryViewModel.setTabsScroll(canBeScrolled)
                }
            }
            // Scroll to the top when new favorite tracks were added
            if (data.size > lastListSize) {
                // For example, going from 3 to 4 tracks scrolls to the first row, but a list that
                // stays at 3 or drops to 2 keeps its scroll position.
                binding.favoritesRecycler.post {
                    binding.favoritesRecycler.scrollToPosition(0)
                }
            }
            lastListSize = data.size

            binding.noFavoriteTracks.isVisible = data.isEmpty()
        }
    }

    override fun onPause() {
        // Storing the current size means the value replayed on the next resume does not trigger a
        // scroll unless favorites grew in between.
        lastListSize = musicLibraryViewModel.favoriteTracksData.value?.size ?: 0

        musicLibraryViewModel.favoriteTracksData.removeObservers(viewLifecycleOwner)
        // Tab scrolling is turned back on so other tabs are not held by this list's last scroll
        // state.
        musicLibraryViewModel.setTabsScroll(true)

        super.onPause()

        musicLibraryViewModel.stopPlayback()
    }

    companion object {
        private const val TAG = "MusicLibraryFavourite"
        /**
         * Creates the fragment with no arguments; all data comes from the shared view model.
         */
        fun newInstance() = FavoriteMusicLibraryFragment()
    }
}
