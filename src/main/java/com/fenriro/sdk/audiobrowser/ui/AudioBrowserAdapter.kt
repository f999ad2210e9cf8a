/*
 * Lays out and binds the rows of the V1 browser list from a list of BrowserTrackData, diffed by
 * DiffCallback. Each item becomes one of three view types: a track row, a category that has
 * subcategories, or a category without them. The two category layouts share CategoryViewHolder.
 * Every user action on a row goes to ActionCallback together with the item the row was last bound
 * to. The adapter keeps no playback or download state of its own. The isPlaying and isDownloading
 * flags of each item decide what a track row shows, so a row changes only when a new list with
 * changed items is submitted.
 */
package com.fenriro.sdk.audiobrowser.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.BrowserTrackData
import com.fenriro.sdk.audiobrowser.ext.buildScaledPreviewUri
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.TrackDataValidationResult
import com.fenriro.sdk.core.data.TrackDataValidator
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener

/**
 * Rows of the V1 browser: categories (with or without subcategories) and tracks with play,
 * seek, download and use controls. A track that fails validation is dimmed and shows its error.
 */
internal class AudioBrowserAdapter(
    private val imageLoader: ImageLoader,
    private val callback: ActionCallback,
    private val durationFormatter: DurationFormatter,
    private val trackDataValidator: TrackDataValidator,
    private val minTrackDurationMs: Long,
) : ListAdapter<BrowserTrackData, RecyclerView.ViewHolder>(DiffCallback) {

    /**
     * Receives every action from the rows. The three seek methods come from the seek bar's touch
     * start, its user-driven progress changes and its touch end, in that order.
     */
    interface ActionCallback {
        fun onTrackSelected(data: BrowserTrackData.Track)
        fun onOpenCategory(data: BrowserTrackData.Category)
        fun onStartDownloading(data: BrowserTrackData.Track)
        fun onCancelDownloading(data: BrowserTrackData.Track)
        fun onTogglePlayback(data: BrowserTrackData.Track)
        fun onStartCurrentTrackPositionChange()
        fun onCurrentTrackPositionChanged(positionMs: Long)
        fun onStopCurrentTrackPositionChange()
    }

    /**
     * Categories with subcategories use VIEW_TYPE_CATEGORY, and those without use
     * VIEW_TYPE_SUBCATEGORY. Both are bound by CategoryViewHolder and differ only in layout.
     */
    override fun getItemViewType(position: Int) = when (val item = getItem(position)) {
        is BrowserTrackData.Track -> VIEW_TYPE_TRACK
        is BrowserTrackData.Category -> if (item.trackCategory.hasSubCategories) VIEW_TYPE_CATEGORY else VIEW_TYPE_SUBCATEGORY
    }

    /**
     * Any view type other than track or category falls to the subcategory layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            VIEW_TYPE_TRACK -> TrackViewHolder(inflater.inflate(R.layout.item_track, parent, false))
            VIEW_TYPE_CATEGORY -> CategoryViewHolder(inflater.inflate(R.layout.item_category, parent, false))
            else -> CategoryViewHolder(inflater.inflate(R.layout.item_subcategory, parent, false))
        }
    }

    /**
     * The casts hold because getItemViewType maps each Track to a TrackViewHolder and each
     * Category to a CategoryViewHolder.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is BrowserTrackData.Track -> (holder as TrackViewHolder).bind(item)
            is BrowserTrackData.Category -> (holder as CategoryViewHolder).bind(item)
        }
    }

    inner class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val name = view.requireViewById<TextView>(R.id.categoryName)

        /**
         * The click listener is set again on each bind, so a recycled row opens the category it
         * now shows.
         */
        fun bind(data: BrowserTrackData.Category) {
            name.text = data.title
            itemView.setOneFirePerIntervalClickListener { callback.onOpenCategory(data) }
        }
    }

    inner class TrackViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val cover = view.requireViewById<ImageView>(R.id.trackCover)
        private val name = view.requireViewById<TextView>(R.id.trackName)
        private val duration = view.requireViewById<TextView>(R.id.trackDuration)
        private val playback = view.requireViewById<ImageView>(R.id.trackPlaybackBtn)
        private val seekBar = view.requireViewById<SeekBar>(R.id.trackSeekBar)
        private val useButton = view.requireViewById<TextView>(R.id.trackUseBtn)
        private val downloading = view.requireViewById<View>(R.id.trackDownloadingAnimationView)
        private val cancel = view.requireViewById<View>(R.id.trackDownloadingCancelButton)
        private val error = view.requireViewById<ImageView>(R.id.trackErrorImage)

        /**
         * Rebuilds the whole row from the item. Every listener is set again and captures this
         * item's data, so a recycled row never acts on the track it showed before.
         */
        fun bind(data: BrowserTrackData.Track) {
            val track = data.durationTrackData
            // A validation result stored on the track wins. Without one, a LOCAL track is checked
            // by its uri against minTrackDurationMs, and any other track counts as acceptable.
            // Only ACCEPTABLE makes the row valid.
            val valid = (track.validationResult ?: trackDataValidator.validateByUri(track.uri, minTrackDurationMs)
                .takeIf { track.source == com.fenriro.sdk.audiobrowser.domain.TrackSource.LOCAL }
                ?: TrackDataValidationResult.ACCEPTABLE) == TrackDataValidationResult.ACCEPTABLE
            // An invalid track stays clickable. It is only dimmed to half opacity and shows the
            // error image.
            itemView.alpha = if (valid) 1F else 0.5F
            error.isVisible = !valid
            name.text = track.title
            duration.text = durationFormatter.format(track.durationMs)
            // The cover is requested at COVER_SIZE, with the default track drawable as
            // placeholder.
            val coverUri = track.imageUrl.buildScaledPreviewUri(COVER_SIZE)
            imageLoader.loadImage(cover, coverUri, placeholderRes = R.drawable.ic_music_library_track_default)
            playback.setImageResource(if (data.isPlaying) R.drawable.ic_pause_track else R.drawable.ic_play_track)
            playback.setOneFirePerIntervalClickListener { callback.onTogglePlayback(data) }
            seekBar.isVisible = data.isPlaying
            // The bar works in percent, 0 to 100, the same scale updatePlayingProgress receives.
            seekBar.max = 100
            // setOnSeekBarChangeListener replaces the previous listener, so only the current
            // item's callbacks fire.
            seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
                    // Only user drags are reported, so programmatic progress updates don't seek.
                    // The percent becomes milliseconds by multiplying before dividing in Long. For
                    // example, 180000 ms at 25 gives 45000 ms.
                    if (fromUser) callback.onCurrentTrackPositionChanged(track.durationMs * progress / 100)
                }

                override fun onStartTrackingTouch(bar: SeekBar) = callback.onStartCurrentTrackPositionChange()

                override fun onStopTrackingTouch(bar: SeekBar) = callback.onStopCurrentTrackPositionChange()
            })
            // The use button appears only for the playing track and hides during its download. A
            // LOCAL track is selected at once, and any other track is downloaded first.
            useButton.isVisible = data.isPlaying && !data.isDownloading
            useButton.setOneFirePerIntervalClickListener {
                if (track.source == com.fenriro.sdk.audiobrowser.domain.TrackSource.LOCAL) callback.onTrackSelected(data)
                else callback.onStartDownloading(data)
            }
            downloading.isVisible = data.isDownloading
            cancel.isVisible = data.isDownloading
            cancel.setOneFirePerIntervalClickListener { callback.onCancelDownloading(data) }
        }

        /**
         * Sets the bar directly, in percent, without rebinding the row.
         */
        fun updatePlayingProgress(progress: Int) {
            seekBar.progress = progress
        }
    }

    /**
     * Two items are the same only when they are the same subclass with the same id. A Track and a
     * Category never match, even with equal ids.
     */
    private object DiffCallback : DiffUtil.ItemCallback<BrowserTrackData>() {
        override fun areItemsTheSame(oldItem: BrowserTrackData, newItem: BrowserTrackData) = when {
            oldItem is BrowserTrackData.Track && newItem is BrowserTrackData.Track ->
                oldItem.durationTrackData.id == newItem.durationTrackData.id
            oldItem is BrowserTrackData.Category && newItem is BrowserTrackData.Category ->
                oldItem.trackCategory.id == newItem.trackCategory.id
            else -> false
        }

        /**
         * Data-class equality includes isPlaying and isDownloading, so toggling either flag
         * rebinds that row.
         */
        override fun areContentsTheSame(oldItem: BrowserTrackData, newItem: BrowserTrackData) = oldItem == newItem
    }

    private companion object {
        const val VIEW_TYPE_TRACK = 0
        const val VIEW_TYPE_CATEGORY = 1
        const val VIEW_TYPE_SUBCATEGORY = 2
        /**
         * Edge length passed to buildScaledPreviewUri for the cover.
         */
        const val COVER_SIZE = 128
    }
}
