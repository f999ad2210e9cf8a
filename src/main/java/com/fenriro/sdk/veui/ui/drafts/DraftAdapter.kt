/*
 * Displays drafts in a RecyclerView, binding each row's thumbnail, generated name and duration,
 * and diffing list updates by creation timestamp. Each holder wires its click listeners once when
 * created and finds the draft to act on through the item view tag, which onBind sets last. The
 * creation timestamp is used both as the stable item id and as the identity in the diff callback,
 * so the two stay in step.
 */
package com.fenriro.sdk.veui.ui.drafts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.fenriro.sdk.core.data.Draft
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.AbstractViewHolder
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.veui.databinding.ItemDraftBinding
import com.fenriro.sdk.veui.domain.DraftNameGenerator

class DraftAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val draftNameProvider: DraftNameGenerator,
    private val onItemClicked: (Draft) -> Unit,
    private val onOptionsClicked: (Draft, View) -> Unit
) : ListAdapter<Draft, AbstractViewHolder<Draft>>(DIFF_CALLBACK) {

    init {
        // With stable ids, getItemId must return a distinct value for each draft, which here is
        // its creation timestamp.
        setHasStableIds(true)
    }

    /**
     * Uses the same key as areItemsTheSame, so stable ids and diffing agree on which row is which.
     */
    override fun getItemId(position: Int) = getItem(position)?.creationTimestampMs ?: -1L

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AbstractViewHolder<Draft> {
        val viewBinding = ItemDraftBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return DraftViewHolder(viewBinding)
    }

    override fun onBindViewHolder(holder: AbstractViewHolder<Draft>, position: Int) {
        val item = getItem(position)
        holder.onBind(item)
    }

    inner class DraftViewHolder(
        private val viewBinding: ItemDraftBinding
    ) : AbstractViewHolder<Draft>(viewBinding.root) {
        init {
            // Click handlers read the currently bound draft from the item view tag
            with(viewBinding) {
                draftItemThumbnailImage.setOneFirePerIntervalClickListener {
                    // The tag stays null until the first bind, and a click before then is ignored.
                    val draft = itemView.tag as? Draft ?: return@setOneFirePerIntervalClickListener
                    onItemClicked(draft)
                }
                draftOptionsButton.setOneFirePerIntervalClickListener {
                    val draft = itemView.tag as? Draft ?: return@setOneFirePerIntervalClickListener
                    // The pressed button is passed along with the draft.
                    onOptionsClicked(draft, draftOptionsButton)
                }
            }
        }

        override fun onBind(data: Draft) {
            with(viewBinding) {
                imageLoader.loadThumbnail(
                    view = draftItemThumbnailImage,
                    uri = data.preview.uri,
                    placeholderRes = R.drawable.bg_image_placeholder_error,
                )
                // View.rotation is in degrees, so the preview's angle is applied directly.
                draftItemThumbnailImage.rotation = data.preview.rotation.angle.toFloat()
                draftNameText.text = draftNameProvider.provide(data.sameDayIndex, data.creationTimestampMs)
                // A zero or negative duration shows an empty label instead of a formatted time.
                draftDurationText.text = if (data.durationMs > 0) durationFormatter.format(data.durationMs) else ""
                // Holders are reused, so the tag must be refreshed on every bind for the click
                // handlers to act on the draft now shown.
                itemView.tag = data
            }
        }
    }
}

private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Draft>() {
    override fun areItemsTheSame(oldItem: Draft, newItem: Draft): Boolean {
        // A draft keeps its identity across edits as long as its creation timestamp is unchanged,
        // so the row updates in place.
        return oldItem.creationTimestampMs == newItem.creationTimestampMs
    }

    override fun areContentsTheSame(oldItem: Draft, newItem: Draft): Boolean {
        // Relies on Draft's equals, and any difference it reports causes the row to be rebound.
        return oldItem == newItem
    }
}
