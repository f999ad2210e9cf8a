/*
 * Shows one paged list of tracks in the V2 browser, using the ViewModel shared with the activity.
 * It picks what to load from two optional arguments, a category and a tag, and passes both
 * unchanged to loadTracks for the first page and for every further page the adapter asks for.
 * Three LiveData streams drive the screen: the list, the loading status (spinner, empty view,
 * adapter placeholder) and the playback progress, which is pushed straight to the playing row.
 * Start and stop are forwarded, so playback pauses and resumes with the screen.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.os.Bundle
import android.view.View
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.NoPredictiveAnimationsLinearLayoutManager
import com.fenriro.sdk.audiobrowser.ui.musiclibrary.TracksAdapter
import com.fenriro.sdk.core.domain.ImageLoader
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.sharedViewModel
import org.koin.core.parameter.parametersOf

/**
 * Tracks of an artist or playlist ([ARG_CATEGORY]), of a tag of a predefined category
 * ([ARG_TAG]), or the trending tracks when neither is given; further pages load on demand.
 */
internal class AudioBrowserV2TracksFragment : Fragment(R.layout.fragment_audio_browser_v2_tracks) {

    /**
     * Shared with the other V2 screens, so their track states and selected track are the same.
     */
    private val viewModel by sharedViewModel<AudioBrowserV2ViewModel>()

    /**
     * Resolved on first use with the activity's base context.
     */
    private val imageLoader by inject<ImageLoader> { parametersOf(requireActivity().baseContext) }

    /**
     * Read once from the arguments, on the main thread only, so the lazy needs no locking. Null
     * when not given.
     */
    private val category: AudioContentCategory? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable(ARG_CATEGORY)
    }

    private val tag: AudioContentCategory? by lazy(LazyThreadSafetyMode.NONE) {
        arguments?.getParcelable(ARG_TAG)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each load-more request keeps the same category and tag and continues with the next page
        // rather than the first.
        val tracksAdapter = TracksAdapter(
            imageLoader = imageLoader,
            defaultBgResource = viewModel.provideDefaultTrackImageResource(),
            trackCallback = viewModel.trackAdapterCallback,
            durationFormatter = viewModel.durationFormatter,
            supportsFavorite = false,
            showLoadMoreButton = true,
            onLoadMore = { viewModel.loadTracks(category, tag, loadFirstPage = false) },
        )
        val recycler = view.requireViewById<RecyclerView>(R.id.tracksLayout)
        recycler.adapter = tracksAdapter
        recycler.layoutManager = NoPredictiveAnimationsLinearLayoutManager(context)
        val progress = view.requireViewById<View>(R.id.progress)
        val emptyView = view.requireViewById<View>(R.id.emptyView)

        // The adapter's diffing keeps only changed rows rebinding when a new list arrives.
        viewModel.tracksData.observe(viewLifecycleOwner) { tracksAdapter.submitList(it) }
        // The spinner shows only while the first page loads and the empty view only for Empty.
        // Other statuses reach the adapter as its placeholder state.
        viewModel.audioContentLoadingStatusData.observe(viewLifecycleOwner) { status ->
            progress.isVisible = status == AudioContentLoadingStatus.First
            emptyView.isVisible = status == AudioContentLoadingStatus.Empty
            tracksAdapter.placeholderState = status
        }
        // Only the visible playing row gets the new value. If no view holder is found for its
        // position, nothing is updated.
        viewModel.trackPlaybackProgressData.observe(viewLifecycleOwner) { value ->
            val index = tracksAdapter.currentList.indexOfFirst { it.isPlaying }
            (recycler.findViewHolderForLayoutPosition(index) as? TracksAdapter.TrackViewHolder)
                ?.updatePlayingProgress(value)
        }
        // Runs on each view creation, so recreating the view reloads the first page.
        viewModel.loadTracks(category, tag)
    }

    /**
     * Resumes a preview that was paused by onStop.
     */
    override fun onStart() {
        super.onStart()
        viewModel.onStart()
    }

    /**
     * Pauses a playing preview and remembers that it was playing.
     */
    override fun onStop() {
        super.onStop()
        viewModel.onStop()
    }

    companion object {
        private const val ARG_CATEGORY = "category"
        private const val ARG_TAG = "tag"

        /**
         * Both may be null. With neither, the screen shows trending tracks.
         */
        fun newInstance(category: AudioContentCategory?, tag: AudioContentCategory?) =
            AudioBrowserV2TracksFragment().apply {
                arguments = Bundle().apply {
                    putParcelable(ARG_CATEGORY, category)
                    putParcelable(ARG_TAG, tag)
                }
            }
    }
}
