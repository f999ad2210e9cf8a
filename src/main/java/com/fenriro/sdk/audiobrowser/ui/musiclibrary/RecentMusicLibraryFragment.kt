/*
 * Shows the recent tracks list in a RecyclerView, backed by a MusicLibraryViewModel shared with
 * the hosting activity. Row actions from the adapter are sent to the view model, and the view
 * model's LiveData drives the list contents, the spinner, the empty label, favorite support and
 * the playing row's progress. The recent list is reloaded and observed only between onResume and
 * onPause, and playback stops on pause.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentRecentMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class RecentMusicLibraryFragment : Fragment(R.layout.fragment_recent_music_library) {

    internal val binding by viewBinding(FragmentRecentMusicLibraryBinding::bind)
    internal val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()
    /**
     * requireActivity() is called when the loader is first read, which happens while the adapter
     * is built in onViewCreated, so the fragment is attached by then.
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(requireActivity().baseContext) }

    /**
     * Built on first use in onViewCreated, so trackAdapterCallback, declared below, is already set
     * when this block runs.
     */
    private val recentTracksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TracksAdapter(
            imageLoader = imageLoader,
            defaultBgResource = R.drawable.ic_music_library_track_default,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled(),
            onListUpdated = {
                musicLibraryViewModel.setupLoadMoreButton()
            },
            onLoadMore = {
                musicLibraryViewModel.loadRecentTracks()
            }
        )
    }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTogglePlayback(data: AudioContent.TrackState) {
            musicLibraryViewModel.togglePlayback(data, MusicLibraryViewModel.PlaybackDataSource.RECENT)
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
     * A null list is ignored. The empty label shows only when the list is empty and loading is
     * Idle, so an empty list during a load keeps the label hidden.
     */
    private val observer = { contentList: List<AudioContent.TrackState>? ->
        contentList?.let { list ->
            recentTracksAdapter.showLoadMoreButton(musicLibraryViewModel.existsNextPage())
            recentTracksAdapter.submitList(list)
            binding.noRecentTracks.isVisible =
                list.isEmpty() && musicLibraryViewModel.audioContentLoadingStatusData.value == AudioContentLoadingStatus.Idle
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.recentRecycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)
        binding.recentRecycler.adapter = recentTracksAdapter
        observeRecentData(recentTracksAdapter)
    }

    private fun observeRecentData(adapter: TracksAdapter) {
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) {
            adapter.supportsFavorite = it

            // Every row depends on the favorite flag, so all rows are rebound rather than a range.
            binding.recentRecycler.adapter?.notifyDataSetChanged()
        }
        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) {
            binding.progress.isVisible = it is AudioContentLoadingStatus.First
            adapter.placeholderState = it
        }

        musicLibraryViewModel.trackPlaybackProgressData.observe(viewLifecycleOwner) { progress ->
            val playingPosition = adapter.currentList.indexOfFirst { it.isPlaying }
            val viewHolder = binding.recentRecycler.findViewHolderForLayoutPosition(playingPosition)
            if (playingPosition != -1 && viewHolder is TracksAdapter.TrackViewHolder) {
                viewHolder.updatePlayingProgress(progress)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Each resume resets the screen to a loading state before the reload's result arrives
        // through the observer.
        binding.noRecentTracks.isVisible = false
        binding.progress.isVisible = true

        musicLibraryViewModel.loadRecentTracks(true)
        // The observer is added on every resume; the removal in onPause keeps it from being
        // registered twice.
        musicLibraryViewModel.recentTracksData.observe(viewLifecycleOwner) { observer(it) }
    }

    override fun onPause() {
        musicLibraryViewModel.recentTracksData.removeObservers(viewLifecycleOwner)
        super.onPause()
        musicLibraryViewModel.stopPlayback()
    }

    companion object {
        fun newInstance() = RecentMusicLibraryFragment()
    }
}
