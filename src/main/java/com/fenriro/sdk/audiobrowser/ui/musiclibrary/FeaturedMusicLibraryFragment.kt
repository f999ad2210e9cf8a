/*
 * Shows the featured music library as one two-column staggered list built from header buttons,
 * trending tracks, collections and genres. All of it is driven by a MusicLibraryViewModel shared
 * with the activity. onViewCreated builds the adapters and routes their taps to view-model calls.
 * observeFeaturedData then feeds home data, loading state and playback progress into those
 * adapters. Playback progress goes straight to the visible playing row rather than through a
 * resubmitted list. Resuming re-syncs favorites, and pausing stops playback.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentFeaturedMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

class FeaturedMusicLibraryFragment : Fragment(R.layout.fragment_featured_music_library) {

    private val binding: FragmentFeaturedMusicLibraryBinding by viewBinding(FragmentFeaturedMusicLibraryBinding::bind)

    private val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()

    /**
     * Resolved lazily with the activity's base context, so it must first be read only while the
     * fragment is attached, or requireActivity throws.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }

    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTogglePlayback(data: AudioContent.TrackState) {
            musicLibraryViewModel.togglePlayback(data, MusicLibraryViewModel.PlaybackDataSource.HOME)
        }

        override fun onTrackSelected(data: AudioContent.TrackState) {
            musicLibraryViewModel.onTrackSelected(data)
        }

        // The view model is called without the track, so which download is cancelled is left to
        // it.
        override fun onTrackCanceled(data: AudioContent.TrackState) {
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onBookmarkTap(data: AudioContent.TrackState) {
            musicLibraryViewModel.onBookmarkTap(data)
        }
    }

    private val musicLibraryActionCallback = object : MusicLibraryActionCallback {
        override fun onOpenAllCategories() {
            musicLibraryViewModel.openAllCategories()
        }

        override fun onOpenAllGenres() {
            musicLibraryViewModel.openAllGenres()
        }

        override fun onOpenCategory(category: AudioContentCategory) {
            musicLibraryViewModel.openCategory(category)
        }

        // Genres open through the same openCategory call as collections.
        override fun onOpenGenre(category: AudioContentCategory) {
            musicLibraryViewModel.openCategory(category)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tracksAdapter = TracksAdapter(
            imageLoader,
            supportsFavorite = musicLibraryViewModel.isFavoritesEnabled(),
            defaultBgResource = R.drawable.ic_music_library_track_default,
            trackCallback = trackAdapterCallback,
            durationFormatter = musicLibraryViewModel.durationFormatter,
        )

        // This header comes directly before the tracks in the concatenated list. The progress
        // lookup below assumes it occupies exactly one position.
        val popularAllButtonAdapter =
            AudioBrowserV2HeaderAdapter(11) {
                musicLibraryViewModel.openAllPopular()
            }

        val collectionsAdapter =
            CollectionsAdapter(imageLoader, musicLibraryActionCallback)

        val allCategoryButtonAdapter =
            AudioBrowserV2HeaderAdapter(12) {
                musicLibraryViewModel.openAllCategories()
            }

        val allGenresAdapter =
            GenresAdapter(imageLoader, musicLibraryActionCallback)
        val allGenresButtonAdapter =
            AudioBrowserV2HeaderAdapter(13) {
                musicLibraryViewModel.openAllGenres()
            }

        // Every row is rebound because any track row may need to show or hide its favorite control
        // once support changes.
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) { value ->
            tracksAdapter.supportsFavorite = value
            binding.featuredRecycler.adapter?.notifyDataSetChanged()
        }

        // With isolated view types off, the child adapters share one view-type space, so their
        // type ids must not clash. The argument order is the on-screen order.
        binding.featuredRecycler.adapter = ConcatAdapter(
            ConcatAdapter.Config.Builder().setIsolateViewTypes(false).build(),
            popularAllButtonAdapter,
            tracksAdapter,
            allCategoryButtonAdapter,
            collectionsAdapter,
            allGenresButtonAdapter,
            allGenresAdapter,
        )
        // No change animations run when lists are resubmitted or rows rebind.
        binding.featuredRecycler.itemAnimator = null

        binding.featuredRecycler.layoutManager = StaggeredGridLayoutManager(
            /* spanCount = */ 2,
            /* orientation = */ StaggeredGridLayoutManager.VERTICAL
        )
        binding.featuredRecycler.addItemDecoration(HomeRecyclerItemDecorator(requireContext()))
        observeFeaturedData(tracksAdapter, collectionsAdapter, allGenresAdapter)
    }

    private fun observeFeaturedData(trackAdapter: TracksAdapter, collectionsAdapter: CollectionsAdapter, allGenresAdapter: GenresAdapter) {
        musicLibraryViewModel.homeData.observe(viewLifecycleOwner) { mainContent ->
            mainContent ?: return@observe
            trackAdapter.submitList(mainContent.trendingTracks)
            collectionsAdapter.submitList(mainContent.trendingCategories)
            allGenresAdapter.submitList(mainContent.trendingGenres)
        }

        musicLibraryViewModel.audioContentLoadingStatusData
            .observe(viewLifecycleOwner) { loadingStatus ->
                val loadingProgressVisible = loadingStatus is AudioContentLoadingStatus.First
                binding.progress.isVisible = loadingProgressVisible
            }

        musicLibraryViewModel.trackPlaybackProgressData.observe(viewLifecycleOwner) { currentPosition ->
            val currentPlayingItemIndex =
                trackAdapter.currentList.indexOfFirst { it.isPlaying } // + 1 for header
            val playingItemHolder =
                binding.featuredRecycler.findViewHolderForLayoutPosition(currentPlayingItemIndex + 1)
            // An off-screen row has no holder, so progress for it is dropped until it is bound
            // again.
            if (currentPlayingItemIndex != RecyclerView.NO_POSITION && playingItemHolder is TracksAdapter.TrackViewHolder) {
                playingItemHolder.updatePlayingProgress(currentPosition)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        binding.featuredRecycler.requestLayout()
        // Tracks favorited elsewhere while this screen was hidden are reflected here again on
        // return.
        musicLibraryViewModel.syncFeaturedDataWithFavoriteTracks()
    }

    override fun onPause() {
        super.onPause()
        // Playback stops whenever the fragment pauses, not only when its view is destroyed.
        musicLibraryViewModel.stopPlayback()
    }

    companion object {
        fun newInstance() = FeaturedMusicLibraryFragment()
    }
}
