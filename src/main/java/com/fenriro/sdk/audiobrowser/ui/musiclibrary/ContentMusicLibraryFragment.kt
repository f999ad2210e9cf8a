/*
 * Shows one music library screen, chosen by the action passed in the fragment arguments: all
 * collections in a two-column grid, all genres in a single-column list, the tracks of one
 * category, or all popular tracks. The action is read in onCreate, and initView (run from
 * onViewCreated) builds the matching adapter and layout manager, asks the view model to load data,
 * and subscribes the adapter to the view model's LiveData under the view lifecycle. Taps in the
 * adapters go back to the view model through two callback objects. onStart and onStop are
 * forwarded to the view model.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.FragmentContentMusicLibraryBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.ui.AudioContentAction
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf
import kotlin.jvm.JvmStatic

/**
 * One of the main Audio Browser View Component that shows[AudioContent]
 */
class ContentMusicLibraryFragment : Fragment(R.layout.fragment_content_music_library) {

    /**
     * Null until onCreate reads it from the arguments; if it is still null when the view is built,
     * initView throws.
     */
    private var action: AudioContentAction? = null
    /**
     * Scoped to the host activity, so other fragments of the same activity get this same instance
     * and its LiveData.
     */
    internal val musicLibraryViewModel: MusicLibraryViewModel by sharedViewModel()
    internal val binding: FragmentContentMusicLibraryBinding by viewBinding(FragmentContentMusicLibraryBinding::bind)
    /**
     * Resolved lazily with the activity's base context; its first use is in initView, after the
     * fragment is attached, so requireActivity succeeds there.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }

    companion object {
        private const val ARG_ACTION = "arg_action"
        private const val COLLECTION_COLUMNS_NUMBER = 2
        /**
         * One column matches the LinearLayoutManager that the genres screen uses; the value only
         * feeds RecyclerItemDecorator.
         */
        private const val GENRE_COLUMNS_NUMBER = 1

        @JvmStatic
        fun newInstance(
            action: AudioContentAction,
        ): ContentMusicLibraryFragment {
            // Keeping the action in the arguments Bundle lets onCreate read it back when the
            // fragment is recreated by the framework.
            return ContentMusicLibraryFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_ACTION, action)
                }
            }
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

        // Genres are opened through the same openCategory path as collections.
        override fun onOpenGenre(category: AudioContentCategory) {
            musicLibraryViewModel.openCategory(category)
        }
    }
    private val trackAdapterCallback = object : TracksAdapter.TrackCallback {
        override fun onTogglePlayback(data: AudioContent.TrackState) {
            musicLibraryViewModel.togglePlayback(data)
        }

        override fun onTrackSelected(data: AudioContent.TrackState) {
            musicLibraryViewModel.onTrackSelected(data)
        }

        // The tapped track is not passed on; cancelTrackDownloading takes no track argument.
        override fun onTrackCanceled(data: AudioContent.TrackState) {
            musicLibraryViewModel.cancelTrackDownloading()
        }

        override fun onBookmarkTap(data: AudioContent.TrackState) {
            musicLibraryViewModel.onBookmarkTap(data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // A Bundle without this key yields null here, which leads to the
            // IllegalArgumentException in initView.
            action = getParcelable(ARG_ACTION)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onStart() {
        super.onStart()
        musicLibraryViewModel.onStart()
    }

    private fun initView() {
        binding.apply {
            // action is a mutable property, so the when cannot smart-cast it; the OpenTracks
            // branch casts explicitly.
            when (action) {
                is AudioContentAction.OpenAllCategories -> {
                    val collectionsAdapter =
                        CollectionsAdapter(imageLoader, musicLibraryActionCallback)
                    contentRecycler.adapter = collectionsAdapter
                    contentRecycler.layoutManager =
                        GridLayoutManager(context, COLLECTION_COLUMNS_NUMBER)
                    // Loading is requested before the observer is attached; LiveData hands a new
                    // observer its latest value, so a result already posted is still shown.
                    musicLibraryViewModel.getAllCollections()
                    observeCategories(collectionsAdapter)
                    setAdditionalMargins(COLLECTION_COLUMNS_NUMBER)
                }

                is AudioContentAction.OpenAllGenres -> {
                    val genresAdapter =
                        GenresAdapter(imageLoader, musicLibraryActionCallback)
                    contentRecycler.adapter = genresAdapter
                    contentRecycler.layoutManager =
                        LinearLayoutManager(context)
                    musicLibraryViewModel.getAllGenres()
                    observeGenres(genresAdapter)
                    setAdditionalMargins(GENRE_COLUMNS_NUMBER)
                }

                is AudioContentAction.OpenTracks -> {
                    // For one category the first load uses getTracks and later pages use
                    // getMoreTracks, whereas the popular list below uses getAllTracks for both,
                    // with loadFirstPage = true only for the first call.
                    musicLibraryViewModel.getTracks(
                        (action as AudioContentAction.OpenTracks).category
                    )
                    val tracksAdapter = TracksAdapter(
                        imageLoader = imageLoader,
                        defaultBgResource = R.drawable.ic_music_library_track_default,
                        trackCallback = trackAdapterCallback,
                        durationFormatter = musicLibraryViewModel.durationFormatter,
                        supportsFavorite = musicLibraryViewModel.isFavoritesEnabled(),
                        useGridLayoutManager = false,
                        onLoadMore = { musicLibraryViewModel.getMoreTracks() },
                        onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() },
                    )
                    contentRecycler.adapter = tracksAdapter
                    contentRecycler.layoutManager =
                        NoPredictiveAnimationsLinearLayoutManager(context)
                    observeTracks(tracksAdapter)
                }

                is AudioContentAction.OpenAllPopular -> {
                    musicLibraryViewModel.getAllTracks(loadFirstPage = true)
                    val tracksAdapter = TracksAdapter(
                        imageLoader = imageLoader,
                        defaultBgResource = R.drawable.ic_music_library_track_default,
                        trackCallback = trackAdapterCallback,
                        durationFormatter = musicLibraryViewModel.durationFormatter,
                        supportsFavorite = musicLibraryViewModel.isFavoritesEnabled(),
                        useGridLayoutManager = false,
                        onLoadMore = { musicLibraryViewModel.getAllTracks() },
                        onListUpdated = { musicLibraryViewModel.setupLoadMoreButton() },
                    )
                    contentRecycler.adapter = tracksAdapter
                    contentRecycler.layoutManager =
                        NoPredictiveAnimationsLinearLayoutManager(context)
                    observeTracks(tracksAdapter)
                }

                else -> throw IllegalArgumentException("Music Library has no such action")
            }

            // Runs for every mode, so the progress bar follows the loading status on all four
            // screens.
            observeProgress()
        }
    }

    /**
     * Only the collection and genre screens call this; the track lists get no extra decoration.
     */
    private fun setAdditionalMargins(columnsNumber: Int) {
        resources
            .getDimensionPixelSize(R.dimen.music_library_content_recycler_margin)
            .let { marginInPixels ->
                val itemDecorator = RecyclerItemDecorator(marginInPixels, columnsNumber)
                binding.contentRecycler.addItemDecoration(itemDecorator)
            }
    }

    private fun observeCategories(adapter: CollectionsAdapter) {
        // Collections and genres read the same categoriesData; the screen's earlier
        // getAllCollections or getAllGenres call decides what it holds.
        musicLibraryViewModel.categoriesData.observe(viewLifecycleOwner) { categories ->
            adapter.submitList(categories)
        }
    }

    private fun observeGenres(adapter: GenresAdapter) {
        musicLibraryViewModel.categoriesData.observe(viewLifecycleOwner) { categories ->
            adapter.submitList(categories)
        }
    }

    private fun observeTracks(tracksAdapter: TracksAdapter) {
        musicLibraryViewModel.musicLibraryFavoriteState.observe(viewLifecycleOwner) {
            tracksAdapter.supportsFavorite = it
        }
        // The load-more button flag is read from existsNextPage at the moment each new list
        // arrives, before the list is submitted.
        musicLibraryViewModel.tracksData.observe(viewLifecycleOwner) { trackStates ->
            tracksAdapter.showLoadMoreButton(
                show = musicLibraryViewModel.existsNextPage(),
            )
            tracksAdapter.submitList(trackStates)
        }
        // The same LiveData is observed again in observeProgress, so one status update changes
        // both the adapter placeholder and the progress bar.
        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) {
            tracksAdapter.placeholderState = it
        }

        // Only the row of the first playing track is updated, and only while its view holder is
        // laid out. Example: the playing track at position 3 is on screen, so holder 3 gets the
        // progress. If no track is playing, indexOfFirst returns -1, which equals
        // RecyclerView.NO_POSITION, and nothing is updated.
        musicLibraryViewModel.trackPlaybackProgressData.observe(viewLifecycleOwner) { progress ->
            (tracksAdapter.currentList.indexOfFirst { it.isPlaying }).let { index ->
                (binding.contentRecycler.findViewHolderForLayoutPosition(index)
                        as? TracksAdapter.TrackViewHolder)?.let { viewHolder ->
                    if (index != RecyclerView.NO_POSITION) {
                        viewHolder.updatePlayingProgress(progress)
                    }
                }
            }
        }
    }

    private fun observeProgress() {
        musicLibraryViewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) {
            // Only the First loading status shows the spinner; any other status hides it.
            binding.progressBar.isVisible = it is AudioContentLoadingStatus.First
        }
    }

    override fun onStop() {
        super.onStop()
        // Pairs with the onStart call so the view model's start and stop hooks follow the
        // fragment's visible lifetime.
        musicLibraryViewModel.onStop()
    }

}
