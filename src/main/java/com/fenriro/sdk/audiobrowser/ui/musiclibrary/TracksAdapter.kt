/*
 * Displays track rows in a RecyclerView list adapter, optionally followed by one load-more footer
 * that exists only while the list is non-empty. DIFF_CALLBACK matches rows by source id and, when
 * only the playing flag changes, emits a payload so the track holder animates its buttons instead
 * of rebinding fully. Button taps go to TrackCallback, and the footer's look follows
 * placeholderState. Footer insertion and removal are notified by hand from showLoadMoreButton,
 * onCurrentListChanged and the placeholderState setter, so getItemCount and getItemViewType must
 * stay consistent with them.
 */
package com.fenriro.sdk.audiobrowser.ui.musiclibrary

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.net.Uri
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryLoadMoreBinding
import com.fenriro.sdk.audiobrowser.databinding.ItemMusicLibraryTrackBinding
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.audiobrowser.ui.AudioContentLoadingStatus
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.isRTL
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

/**
 * Length of the bookmark and button slide in setTranslations, in milliseconds.
 */
private const val ANIMATION_DURATION = 300L

/**
 * Rows count as the same item when their source ids match, so a track keeps its row across play,
 * download and favorite changes.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<AudioContent.TrackState>() {
    override fun areItemsTheSame(oldItem: AudioContent.TrackState, newItem: AudioContent.TrackState): Boolean {
        return oldItem.source.id == newItem.source.id
    }

    override fun areContentsTheSame(oldItem: AudioContent.TrackState, newItem: AudioContent.TrackState): Boolean {
        return oldItem == newItem
    }

    // A non-null payload sends onBindViewHolder down the light onBindPlayingState path. It is sent
    // only when isPlaying flipped while source and isDownloading stayed equal. For example,
    // toggling playback alone yields true, but a favorite change inside source yields null and a
    // full rebind.
    override fun getChangePayload(oldItem: AudioContent.TrackState, newItem: AudioContent.TrackState): Any? {
        return if (oldItem.isPlaying != newItem.isPlaying
            && oldItem.source == newItem.source
            && oldItem.isDownloading == newItem.isDownloading
        ) {
            true
        } else {
            null
        }
    }
}

/**
 * defaultBgResource serves both as the image placeholder and as the fallback cover. onLoadMore
 * runs on footer button taps, and onListUpdated runs after each list change reaches
 * onCurrentListChanged.
 */
internal class TracksAdapter(
    private val imageLoader: ImageLoader,
    @param:DrawableRes private val defaultBgResource: Int,
    private val trackCallback: TrackCallback,
    private val durationFormatter: DurationFormatter,
    var supportsFavorite: Boolean,
    private var showLoadMoreButton: Boolean = false,
    private val useGridLayoutManager: Boolean = false,
    private val useBrandedColors: Boolean = true,
    private val onLoadMore: () -> Unit = {},
    private val onListUpdated: () -> Unit = {},
) : ListAdapter<AudioContent.TrackState, ViewHolder>(DIFF_CALLBACK) {

    // Drives the footer's look through ReposLoadStateViewHolder.bind; the initial Idle hides both
    // footer views.
    var placeholderState: AudioContentLoadingStatus = AudioContentLoadingStatus.Idle
        set(loadState) {
            // Only an existing footer row is rebound, so no-op
            // assignments are skipped. The field is written after the notify calls, but rebinding
            // happens on the next layout pass, when the holder reads the new state.
            if (field != loadState) {
                if (showLoadMoreButton && currentList.isNotEmpty()) {
                    notifyItemChanged(currentList.size, true)
                }

                field = loadState
            }
        }

    // Toggles the footer and notifies it at position currentList.size, the index just after the
    // last track. For 4 tracks, showing inserts position 4. With an empty list getItemCount counts
    // no footer, so nothing is notified.
    fun showLoadMoreButton(show: Boolean) {
        if (showLoadMoreButton == show) return
        showLoadMoreButton = show
        if (currentList.isNotEmpty()) {
            if (show) notifyItemInserted(currentList.size) else notifyItemRemoved(currentList.size)
        }
    }

    override fun getItemViewType(position: Int): Int {
        // When enabled, the footer is the last position. For 5 tracks itemCount is 6, so position
        // 5 maps to the load-more type. An empty list reports zero items, so this check is never
        // reached then.
        return if (showLoadMoreButton && position >= itemCount - 1) {
            VIEW_TYPE_LOAD_MORE
        } else {
            VIEW_TYPE_TRACK
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewHolder {
        return if (viewType == VIEW_TYPE_TRACK) {
            val binding =
                ItemMusicLibraryTrackBinding.inflate(LayoutInflater.from(parent.context), parent, false)
            // Without branded colors, the progress bar and the accept and cancel icons switch to
            // fixed neutral colors at creation. Nothing resets them later, since the flag is fixed
            // for the adapter's life.
            if (!useBrandedColors) {
                binding.trackProgress.trackColor =
                    parent.resources.getColor(com.fenriro.sdk.core.ui.R.color.white50)
                binding.trackProgress.setIndicatorColor(
                    parent.resources.getColor(com.fenriro.sdk.core.ui.R.color.white))
                binding.trackAccept.setImageDrawable(
                    parent.resources.getDrawable(
                        R.drawable.ic_soundstripe_accept
                    )
                )
                binding.trackCancel.setImageDrawable(
                    parent.resources.getDrawable(
                        R.drawable.ic_soundstripe_cancel_download
                    )
                )
            }
            TrackViewHolder(binding)
        } else {
            val binding = ItemMusicLibraryLoadMoreBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            if (!useBrandedColors) {
                binding.loadMore.setTextColor(
                    parent.resources.getColor(R.color.soundstripeDark)
                )
                binding.progressBar.setIndicatorColor(
                    parent.resources.getColor(R.color.soundstripeDark)
                )
            }
            // The footer receives onLoadMore once here and wires it up in its init block.
            ReposLoadStateViewHolder(binding, onLoadMore)
        }
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // In grid mode every item spans all columns; the flag is set again on each bind
        if (useGridLayoutManager) {
            val lp = holder.itemView.layoutParams as StaggeredGridLayoutManager.LayoutParams
            lp.isFullSpan = true
        }

        // A non-empty payload on a track row takes the playing-state path. The footer ignores the
        // payload sent by the placeholderState setter and simply rebinds with the current state.
        if (holder is TrackViewHolder) {
            val data = getItem(position)
            if (payloads.isNotEmpty()) {
                holder.onBindPlayingState(data)
            } else {
                holder.onBind(data)
            }
        } else if (holder is ReposLoadStateViewHolder) {
            holder.bind(placeholderState)
        }
    }

    // RecyclerView's default three-argument onBindViewHolder forwards here, but that overload is
    // overridden above. All binding therefore happens there, and this one stays empty.
    @SuppressLint("MissingSuperCall")
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int
    ) {
        //do nothing
    }

    override fun getItemCount(): Int {
        // The footer adds one row only when at least one track is present, so an empty list shows
        // nothing even with the button enabled.
        return if (showLoadMoreButton) {
            currentList.run {
                if (isNotEmpty()) size + 1 else size
            }
        } else {
            currentList.size
        }
    }

    override fun onCurrentListChanged(
        previousList: List<AudioContent.TrackState>,
        currentList: List<AudioContent.TrackState>
    ) {
        super.onCurrentListChanged(previousList, currentList)
        // The footer follows the list in and out of existence. When the list goes from empty to 10
        // tracks, the footer is inserted at 10. When the list empties, the footer, then the only
        // row, is removed at 0.
        if (showLoadMoreButton) {
            if (previousList.isEmpty() && currentList.isNotEmpty()) {
                notifyItemInserted(currentList.size)
            } else if (previousList.isNotEmpty() && currentList.isEmpty()) {
                notifyItemRemoved(0)
            }
        }
        // Runs after the footer bookkeeping, once the new list is current.
        onListUpdated()
    }

    private fun loadTrackCover(
        view: ImageView,
        imageUrl: String?,
        fileUri: Uri?,
        cornerRadiusPx: Int,
    ) {
        // Covers come from the remote URL when present, scaled to COVER_SIZE and limited by
        // LOADING_COVER_TIMEOUT_MS. Otherwise they come from a local file URI, and failing that
        // the default background is used. A null fileUri and Uri.EMPTY both count as no file.
        if (imageUrl.isNullOrEmpty()) {
            if (fileUri != null && fileUri != Uri.EMPTY) {
                imageLoader.loadFileImage(
                    view = view,
                    uri = fileUri,
                    placeholderRes = defaultBgResource,
                    cornerRadiusPx = cornerRadiusPx,
                )
            } else {
                view.setImageResource(defaultBgResource)
            }
        } else {
            val requestedUri = imageUrl.buildScaledPreviewUri(COVER_SIZE)
            imageLoader.loadImage(
                view = view,
                uri = requestedUri,
                placeholderRes = defaultBgResource,
                cornerRadiusPx = cornerRadiusPx,
                timeoutMs = LOADING_COVER_TIMEOUT_MS,
            )
        }
    }

    // Listeners are replaced on every bind so each lambda captures the current TrackState. Without
    // the rebinding in onBindPlayingState, callbacks would receive a stale isPlaying value.
    private fun setListeners(binding: ItemMusicLibraryTrackBinding, data: AudioContent.TrackState) {
        with(binding) {
            trackTapArea.setOneFirePerIntervalClickListener {
                trackCallback.onTogglePlayback(data)
            }
            trackAccept.setOneFirePerIntervalClickListener {
                trackCallback.onTrackSelected(data)
            }
            trackCancel.setOneFirePerIntervalClickListener {
                trackCallback.onTrackCanceled(data)
            }
            trackBookmark.setOneFirePerIntervalClickListener {
                trackCallback.onBookmarkTap(data)
            }
        }
    }

    // Holds one track row. translationAnimator is kept so that a new bind or slide can cancel the
    // previous animation before it overwrites the translations.
    inner class TrackViewHolder(private val binding: ItemMusicLibraryTrackBinding) :
        ViewHolder(binding.root) {

        private var translationAnimator: ValueAnimator? = null

        fun onBind(data: AudioContent.TrackState) {
            // start is used only for the bind-time debug log at the end.
            val start = SystemClock.elapsedRealtime()
            // A running slide would otherwise keep writing translationX after the static values
            // below are set.
            translationAnimator?.cancel()
            with(binding) {
                val resources = root.resources

                trackBookmark.isVisible = supportsFavorite

                // Tracks whose data did not pass validation are dimmed to 50%
                // and show a warning icon; valid tracks stay fully opaque
                val textAlpha =
                    if (data.source.validationResult != null
                        && data.source.validationResult != TrackDataValidationResult.ACCEPTABLE
                    ) {
                        warningImageView.isVisible = true
                        0.5f
                    } else {
                        warningImageView.isVisible = false
                        1.0f
                    }

                title.text = data.source.title.also {
                    title.alpha = textAlpha
                }

                subtitle.text = data.source.subtitle.also {
                    subtitle.alpha = textAlpha
                }

                // Format duration using DurationFormatter
                trackLength.text = durationFormatter.format(data.source.durationMs)

                // The cover is dimmed with the same alpha as the texts before its image is
                // requested.
                trackCover.alpha = textAlpha
                loadTrackCover(
                    view = binding.trackCover,
                    imageUrl = data.source.imageUrl,
                    fileUri = data.source.uri,
                    cornerRadiusPx = resources.getDimensionPixelSize(R.dimen.music_library_track_image_rounding),
                )
                trackBookmark.isSelected = data.source.isFavorite

                // In right-to-left layouts the playing offset is mirrored by negating it. The idle
                // offset further down is applied without mirroring.
                val translationDirection = if (trackRootView.isRTL) {
                    -1f
                } else {
                    1f
                }
                // A playing row shows accept, or shows cancel plus download progress while
                // downloading. A stopped row gets the reset done by stop().
                if (data.isPlaying) {
                    setPlaying()
                    val endPadding =
                        resources.getDimension(R.dimen.music_library_accept_end_translation)
                    trackBookmark.translationX = endPadding * translationDirection
                    buttonsContainer.translationX = endPadding * translationDirection
                    if (data.isDownloading) {
                        trackAccept.isVisible = false
                        trackCancel.isVisible = true
                        downloadProgress.isVisible = true
                    } else {
                        trackAccept.isVisible = true
                        trackCancel.isVisible = false
                        downloadProgress.isVisible = false
                    }
                } else {
                    stop()
                    binding.trackBookmark.translationX =
                        resources.getDimension(R.dimen.music_library_accept_start_translation)
                    binding.buttonsContainer.translationX =
                        resources.getDimension(R.dimen.music_library_accept_start_translation)
                }

                setListeners(binding, data)
            }

            val time = SystemClock.elapsedRealtime() - start
            SdkLogger.debugInternal(TAG, "Bind track [${data.source.id}] time = $time ms")
        }

        /**
         * Used for payload binds. It animates the bookmark and buttons from the idle offset to the
         * playing offset, or back, instead of jumping. It also rebinds the listeners so they see
         * the new state. Download views change here only through stop().
         */
        fun onBindPlayingState(data: AudioContent.TrackState) {
            with(binding) {
                val resources = root.resources
                if (data.isPlaying) {
                    setPlaying()
                    setTranslations(
                        resources.getDimension(R.dimen.music_library_accept_start_translation),
                        resources.getDimension(R.dimen.music_library_accept_end_translation)
                    )
                } else {
                    stop()
                    setTranslations(
                        resources.getDimension(R.dimen.music_library_accept_end_translation),
                        resources.getDimension(R.dimen.music_library_accept_start_translation)
                    )
                }

                setListeners(binding, data)
            }
        }

        /**
         * Writes the progress indicator directly; stop() resets it to 0 when playback ends.
         */
        fun updatePlayingProgress(progress: Int) {
            SdkLogger.debugInternal(TAG, "updatePlayingProgress = $progress")
            binding.trackProgress.progress = progress
        }

        /**
         * Gives the row its playing look: gray background, visible progress indicator and stop
         * icon.
         */
        private fun setPlaying() {
            with(binding) {
                background.setBackgroundColor(
                    root.resources.getColor(R.color.musicLibraryTrackBackgroundGray)
                )
                trackProgress.show()
                playStopView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.ic_music_library_stop)
            }
        }

        /**
         * Besides the idle look, clears progress to 0 and restores the accept button, so a row
         * stopped mid-download no longer shows cancel or download progress.
         */
        private fun stop() {
            with(binding) {
                background.setBackgroundColor(
                    root.resources.getColor(R.color.musicLibraryTrackBackgroundWhite)
                )
                trackProgress.progress = 0
                trackProgress.hide()
                playStopView.setImageResource(com.fenriro.sdk.core.ui.R.drawable.ic_music_library_play)

                trackAccept.isVisible = true
                trackCancel.isVisible = false
                downloadProgress.isVisible = false
            }
        }

        /**
         * Animates translationX of the bookmark and the buttons container together over
         * ANIMATION_DURATION. RTL is read once when the slide starts and flips the sign, so an end
         * offset of 40 becomes -40 on both views.
         */
        private fun setTranslations(startTranslation: Float, endTranslation: Float) {
            val isLayoutRTL = itemView.isRTL
            translationAnimator?.cancel()
            translationAnimator = ValueAnimator.ofFloat(startTranslation, endTranslation).apply {
                duration = ANIMATION_DURATION
                addUpdateListener {
                    binding.trackBookmark.translationX =
                        (it.animatedValue as Float).let { translation -> translation * if (isLayoutRTL) -1 else 1 }
                    binding.buttonsContainer.translationX =
                        (it.animatedValue as Float).let { translation ->
                            translation * if (!isLayoutRTL) 1 else -1
                        }
                }
                start()
            }
        }
    }

    inner class ReposLoadStateViewHolder(
        val binding: ItemMusicLibraryLoadMoreBinding,
        onLoadMore: () -> Unit
    ) : ViewHolder(binding.root) {

        /**
         * The load-more click is wired once at creation, since the callback is the same for every
         * bind.
         */
        init {
            binding.loadMore.setOneFirePerIntervalClickListener { onLoadMore() }
        }

        /**
         * First, Idle and Empty hide both views; InProgress shows only the spinner, and More shows
         * only the button. A status matching none of these leaves the views as they were.
         */
        fun bind(item: AudioContentLoadingStatus) {
            with(binding) {
                if (item == AudioContentLoadingStatus.First) {
                    loadMore.visibility = View.GONE
                    progressBar.visibility = View.GONE
                } else if (item == AudioContentLoadingStatus.InProgress) {
                    loadMore.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                } else if (item == AudioContentLoadingStatus.More) {
                    loadMore.visibility = View.VISIBLE
                    progressBar.visibility = View.GONE
                } else if (item == AudioContentLoadingStatus.Idle || item == AudioContentLoadingStatus.Empty) {
                    loadMore.visibility = View.GONE
                    progressBar.visibility = View.GONE
                }
            }
        }
    }

    // Implemented by the adapter's owner to react to row taps. Each method receives the TrackState
    // captured at the row's last bind.
    interface TrackCallback {
        fun onTogglePlayback(data: AudioContent.TrackState)
        fun onTrackSelected(data: AudioContent.TrackState)
        fun onTrackCanceled(data: AudioContent.TrackState)
        fun onBookmarkTap(data: AudioContent.TrackState)
    }

    companion object {
        /**
         * Requested cover size, passed to buildScaledPreviewUri.
         */
        private const val COVER_SIZE = 128

        /**
         * Timeout for remote cover requests, in milliseconds.
         */
        private const val LOADING_COVER_TIMEOUT_MS = 8_000

        private const val TAG = "ABV2TracksAdapter"
        /**
         * View types returned by getItemViewType and checked in onCreateViewHolder; any type other
         * than VIEW_TYPE_TRACK builds a footer.
         */
        private const val VIEW_TYPE_TRACK = 0
        private const val VIEW_TYPE_LOAD_MORE = 1
    }
}
