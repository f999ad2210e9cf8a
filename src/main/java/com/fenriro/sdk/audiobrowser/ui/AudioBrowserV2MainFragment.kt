/*
 * Builds the audio browser's main page as one vertical list that stacks optional artist, playlist
 * and category sections above a trending-tracks list, and wires each section to the shared view
 * model. The view model's main content options are read once and decide which sections exist,
 * their order, and whether search is shown. Live data from the view model fills the sections,
 * toggles the loading and empty views, and pushes playback progress to the row of the playing
 * track. Lifecycle callbacks forward start and stop to the view model.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentAudioBrowserV2MainBinding
import com.fenriro.sdk.audiobrowser.domain.printShortForm
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.AudioBrowserV2HeaderAdapter
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.NoPredictiveAnimationsLinearLayoutManager
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.OneTimeCaller
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

internal class AudioBrowserV2MainFragment : Fragment(R.layout.fragment_audio_browser_v2_main) {

    companion object {
        private const val TAG = "ABV2Main"

        @JvmStatic
        fun newInstance() = AudioBrowserV2MainFragment()
    }

    private val binding by viewBinding(FragmentAudioBrowserV2MainBinding::bind)

    /**
     * Shared with the host activity, so other fragments in the same activity see the same state.
     */
    private val viewModel by sharedViewModel<AudioBrowserV2ViewModel>()
    /**
     * Resolved lazily on first use, which needs the fragment to be attached because the parameter
     * comes from requireActivity().
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(requireActivity().baseContext) }

    private val artistsHeaderAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AudioBrowserV2HeaderAdapter(17, true, false, true) { viewModel.openAllArtists() }
    }
    /**
     * Unsynchronized lazy is enough because these adapters are only touched from fragment
     * callbacks on the main thread; they live as long as the fragment, so a recreated view reuses
     * them.
     */
    private val artistsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PlaylistAdapter(imageLoader, R.drawable.bg_v2_artist) {
            oneTimeCaller.handle { viewModel.openPlaylist(it) }
        }
    }

    private val horizontalArtistsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        HorizontalConcatAdapter(requireContext(), artistsAdapter, 1000)
    }

    private val playlistsHeaderAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AudioBrowserV2HeaderAdapter(14, true, false, true) { viewModel.openAllPlaylists() }
    }

    /**
     * One instance wraps the click handlers of the artist, playlist and category adapters, so all
     * three share its 500 ms setting and its state; the lazy adapters read it only after
     * construction, so its position below them is harmless.
     */
    private val oneTimeCaller = OneTimeCaller(500L)

    private val playlistsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        PlaylistAdapter(imageLoader, R.drawable.ic_music_library_track_default) {
            oneTimeCaller.handle { viewModel.openPlaylist(it) }
        }
    }

    private val horizontalPlaylistsAdapter by lazy(LazyThreadSafetyMode.NONE) {
        HorizontalConcatAdapter(requireContext(), playlistsAdapter, 2000)
    }

    private val categoriesHeaderAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AudioBrowserV2HeaderAdapter(15, false, false, true) {}
    }

    private val categoriesAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CategoryAdapter {
            oneTimeCaller.handle { viewModel.openCategory(it) }
        }
    }

    private val gridCategoryConcatAdapter by lazy(LazyThreadSafetyMode.NONE) {
        GridConcatAdapter(categoriesAdapter)
    }

    private val trendingTacksAdapter by lazy(LazyThreadSafetyMode.NONE) {
        TracksAdapter(
            imageLoader = imageLoader,
            defaultBgResource = viewModel.provideDefaultTrackImageResource(),
            trackCallback = viewModel.trackAdapterCallback,
            durationFormatter = viewModel.durationFormatter,
            supportsFavorite = false,
        )
    }

    private val trendingTracksHeaderAdapter by lazy(LazyThreadSafetyMode.NONE) {
        AudioBrowserV2HeaderAdapter(16, true, false, true) { viewModel.openAllTrendingTracks() }
    }

    /**
     * Computed once per fragment instance; later changes in the view model are not picked up by
     * this fragment.
     */
    private val mainContentOptions by lazy(LazyThreadSafetyMode.NONE) {
        viewModel.buildMainContentOptions()
    }

    /**
     * Section order follows categoriesOnTop: categories first, then artists and playlists, or
     * artists, playlists, then categories; each section is a header adapter followed by its
     * content adapter.
     */
    private val concatAdapter by lazy(LazyThreadSafetyMode.NONE) {
        val adapterList = mutableListOf<RecyclerView.Adapter<*>>()
        if (mainContentOptions.categoriesOnTop) {
            if (mainContentOptions.includeCategories) {
                adapterList.add(categoriesHeaderAdapter)
                adapterList.add(gridCategoryConcatAdapter)
            }
            if (mainContentOptions.includeArtists) {
                adapterList.add(artistsHeaderAdapter)
                adapterList.add(horizontalArtistsAdapter)
            }
            if (mainContentOptions.includePlaylists) {
                adapterList.add(playlistsHeaderAdapter)
                adapterList.add(horizontalPlaylistsAdapter)
            }
        } else {
            if (mainContentOptions.includeArtists) {
                adapterList.add(artistsHeaderAdapter)
                adapterList.add(horizontalArtistsAdapter)
            }
            if (mainContentOptions.includePlaylists) {
                adapterList.add(playlistsHeaderAdapter)
                adapterList.add(horizontalPlaylistsAdapter)
            }
            if (mainContentOptions.includeCategories) {
                adapterList.add(categoriesHeaderAdapter)
                adapterList.add(gridCategoryConcatAdapter)
            }
        }
        if (mainContentOptions.includesTracksHeader) {
            adapterList.add(trendingTracksHeaderAdapter)
        }
        // With view types not isolated, the child adapters share one view type space, so their
        // view type ids must not collide unless the layouts really match.
        val config = ConcatAdapter.Config.Builder()
            .setIsolateViewTypes(false).build()
        // The trending tracks adapter is always the last child, whatever the options say, and the
        // progress lookup below depends on that.
        ConcatAdapter(config, *adapterList.toTypedArray(), trendingTacksAdapter)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debugInternal(TAG, "onViewCreated")
        binding.apply {
            // The click handler stops playback and cancels any track download before opening
            // search.
            searchButton.isVisible = mainContentOptions.includeSearch
            searchButton.setOneFirePerIntervalClickListener {
                viewModel.stopPlayback()
                viewModel.cancelTrackDownloading()
                viewModel.openSearch()
            }
            mainRecycler.apply {
                adapter = concatAdapter
                layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)
                // Item animations are switched off and the layout manager avoids predictive
                // animations.
                itemAnimator = null

                // The decorator needs the same ordering flag as the adapter so its spacing matches
                // the section order.
                val categoriesOnTop = mainContentOptions.categoriesOnTop

                addItemDecoration(
                    AudioBrowserV2MainPageItemDecorator(
                        context,
                        categoriesAboveSections = categoriesOnTop,
                    )
                )
            }
        }
        handleMainContent()
    }

    private fun handleMainContent() {
        // Artist and playlist data are observed only when their section exists; observers are tied
        // to viewLifecycleOwner, so they stop when the view is destroyed.
        if (mainContentOptions.includeArtists) {
            viewModel.mainPageArtistsData.observe(viewLifecycleOwner) {
                artistsAdapter.submitList(it)
            }
        }
        if (mainContentOptions.includePlaylists) {
            viewModel.mainPagePlaylistsData.observe(viewLifecycleOwner) {
                playlistsAdapter.submitList(it)
            }
        }
        // Tracks are observed unconditionally because the tracks adapter is always part of the
        // list.
        viewModel.mainPageTracksData.observe(viewLifecycleOwner) {
            val count = it.size
            SdkLogger.debugInternal(TAG, "Received tracks count = $count, items = ${it.printShortForm()}")
            trendingTacksAdapter.submitList(it)
        }
        if (mainContentOptions.includeCategories) {
            // Categories are a fixed list built from resources and are submitted once instead of
            // being observed.
            val categories = viewModel.providePredefinedCategories(resources)
            categoriesAdapter.submitList(categories)
        }

        viewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) { status ->
            SdkLogger.debug(TAG, "Received loading status = $status")
            // Empty hides both the list and the spinner; any other status shows the list, with the
            // spinner visible only while the status is First.
            if (status == AudioContentLoadingStatus.Empty) {
                binding.mainRecycler.isVisible = false
                binding.progress.isVisible = false
                binding.emptyView.isVisible = true
            } else {
                binding.mainRecycler.isVisible = true
                binding.emptyView.isVisible = false
                binding.progress.isVisible = status is AudioContentLoadingStatus.First
            }
        }
        // Read once after the list is built; it counts every child adapter, including the tracks
        // adapter itself.
        val concatSize = concatAdapter.adapters.size
        // The row position treats each child adapter before the tracks as one row. Example: with
        // all three sections plus the tracks header there are 8 adapters, so playing track index 2
        // maps to 2 + 8 - 1 = 9, after 7 rows.
        viewModel.trackPlaybackProgressData.observe(viewLifecycleOwner) { progress ->
            val currentTrendingTrackPlayIndex =
                trendingTacksAdapter.currentList.indexOfFirst { it.isPlaying }
            // Tracks come after all other adapters, so their rows are offset by the preceding ones
            val viewHolder = binding.mainRecycler.findViewHolderForLayoutPosition(
                currentTrendingTrackPlayIndex + concatSize - 1
            )
            // The -1 check matters because the computed position then lands on a non-track row; a
            // null holder means the row is off screen and gets no update.
            if (currentTrendingTrackPlayIndex != -1 && viewHolder is TracksAdapter.TrackViewHolder) {
                viewHolder.updatePlayingProgress(progress)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        SdkLogger.debugInternal(TAG, "onStart")
        // Start and stop are forwarded so the view model can follow the fragment's visible
        // lifetime.
        viewModel.onStart()
    }

    override fun onStop() {
        super.onStop()
        SdkLogger.debugInternal(TAG, "onStop")
        viewModel.onStop()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        SdkLogger.debugInternal(TAG, "onDestroyView")
    }
}
