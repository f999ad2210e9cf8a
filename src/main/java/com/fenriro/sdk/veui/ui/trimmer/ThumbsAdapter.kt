/*
 * Shows video ranges as checkable thumbnails with a formatted playback duration, an image loaded
 * from sourceUri, and the range's rotation applied. Rows are identified by mediaId for stable ids
 * and diffing. When only the checked flag changes, DIFF_CALLBACK returns the new item as a
 * payload, and the payload overload of onBindViewHolder rebinds from that item. Taps report the
 * row's adapter position to onThumbClicked rather than the item itself.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.CheckableData
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.databinding.ItemCheckableThumbBinding

internal class ThumbsAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val onThumbClicked: (Int) -> Unit
) : ListAdapter<CheckableData<VideoRecordRange>, ThumbsAdapter.VideoThumbItemViewHolder>(DIFF_CALLBACK) {

    init {
        setHasStableIds(true)
    }

    override fun getItemId(position: Int): Long {
        // The id is hashed from mediaId's uuid, which matches how areItemsTheSame identifies a
        // row, so a range keeps its id across list updates. The Int hash is widened to Long.
        return currentList[position].data.mediaId.uuid.hashCode().toLong()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VideoThumbItemViewHolder {
        return VideoThumbItemViewHolder(
            ItemCheckableThumbBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: VideoThumbItemViewHolder, position: Int) {
        holder.onBind(currentList[position])
    }

    override fun onBindViewHolder(
        holder: VideoThumbItemViewHolder, position: Int, payloads: MutableList<Any>
    ) {
        // The first payload of the item type is bound directly. If there is none, as on a full
        // rebind or with foreign payloads, super falls back to the two-argument overload, which
        // binds from currentList.
        payloads.filterIsInstance<CheckableData<VideoRecordRange>>().firstOrNull()
            ?.let { holder.onBind(it) } ?: super.onBindViewHolder(holder, position, payloads)
    }

    inner class VideoThumbItemViewHolder(private val viewBinding: ItemCheckableThumbBinding) :
        AbstractViewHolder<CheckableData<VideoRecordRange>>(viewBinding.root) {

        override fun onBind(data: CheckableData<VideoRecordRange>) {
            viewBinding.thumbImageView.setDrawBorder(data.checked)

            val videoThumbData = data.data
            viewBinding.thumbDurationView.text =
                durationFormatter.format(videoThumbData.providePlaybackDurationMs())
            imageLoader.loadImage(viewBinding.thumbImageView, videoThumbData.sourceUri)
            // Rotation must be reset on every bind because holders are recycled between ranges.
            viewBinding.thumbImageView.rotation = videoThumbData.rotation.angle
            // The listener is replaced on each bind, and the position is read only at click time.
            // It can be RecyclerView.NO_POSITION (-1) if the row is no longer bound.
            viewBinding.thumbImageView.setOneFirePerIntervalClickListener {
                onThumbClicked.invoke(absoluteAdapterPosition)
            }
        }
    }
}

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<CheckableData<VideoRecordRange>>() {
    override fun areItemsTheSame(
        oldItem: CheckableData<VideoRecordRange>,
        newItem: CheckableData<VideoRecordRange>
    ): Boolean {
        return oldItem.data.mediaId == newItem.data.mediaId
    }

    override fun areContentsTheSame(
        oldItem: CheckableData<VideoRecordRange>,
        newItem: CheckableData<VideoRecordRange>
    ): Boolean {
        return oldItem == newItem
    }

    // For example, if a row has the same mediaId and checked changes from false to true, the
    // contents differ and newItem becomes the payload. If checked is unchanged but another field
    // differs, the payload is null and a full bind runs.
    override fun getChangePayload(
        oldItem: CheckableData<VideoRecordRange>,
        newItem: CheckableData<VideoRecordRange>
    ) =
        if (oldItem.checked == newItem.checked) {
            null
        } else {
            newItem
        }
}
