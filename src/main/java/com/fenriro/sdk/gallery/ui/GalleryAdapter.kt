/*
 * Turns a list of gallery resources into RecyclerView thumbnail cells. Each cell shows a duration
 * label for videos, a thumbnail or placeholder picked by the validation result, and a selection
 * radio button with a serial number. The adapter keeps the current selection list, and its inner
 * ViewHolders read that list directly when drawing checked state and serial numbers.
 * updateSelection replaces the list and notifies only the affected rows with a payload, so a
 * partial bind refreshes the radio button without reloading the thumbnail. Clicks and long clicks
 * are passed to the callbacks with the holder's last bound item.
 */
package com.fenriro.sdk.gallery.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.yShiftAnimator
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.CameraGalleryResource
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.ItemGalleryThumbnailBinding

/**
 * Gallery items adapter
 */
internal class GalleryAdapter(
    private val imageLoader: ImageLoader,
    private val durationFormatter: DurationFormatter,
    private val clickCallback: (GalleryResource) -> Unit,
    private val longClickCallback: (View, GalleryResource) -> Unit,
) : ListAdapter<GalleryResource, GalleryAdapter.ViewHolder>(DIFF_CALLBACK) {

    companion object {
        /**
         * Payload that partial binds treat as "refresh checked state and serial only"; the other
         * payload type handled is a GalleryResource, which redisplays the validation state.
         */
        private const val SELECTION_CHANGED_MARKER = 1
    }

    /**
     * Shared with every ViewHolder and replaced as a whole by updateSelection; rows look up
     * membership here at bind time.
     */
    private val selection = mutableListOf<SelectedGalleryResource>()
    /**
     * Read only when a row is bound or redisplays a valid file, so assigning it does not by itself
     * change rows already on screen.
     */
    var serialNumberVisible: Boolean = false

    init {
        // Stable ids depend on getItemId returning the same value for the same item across list
        // updates.
        setHasStableIds(true)
    }

    /**
     * Folds the 128-bit thumb UUID into 64 bits by XOR of its halves (e.g. halves 5 and 3 give 6);
     * an item without a thumb id gets -1.
     */
    override fun getItemId(position: Int): Long =
        getItem(position)?.provideThumbId()?.uuid?.let { id ->
            id.mostSignificantBits xor id.leastSignificantBits
        } ?: -1L

    val hasSelection:Boolean
        get() = selection.isNotEmpty()

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewHolder {
        val viewHolder = ItemGalleryThumbnailBinding.inflate(
            LayoutInflater.from(parent.context), parent, false
        )

        return ViewHolder(viewHolder, clickCallback, longClickCallback)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = getItem(position) ?: return
        holder.bind(item)
        // Immediate mode sets the radio button's final position without animating, which suits
        // freshly bound or recycled rows.
        holder.setSerialNumberVisibility(serialNumberVisible, true)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
        // An empty payload list means a full rebind; otherwise each payload does only its narrow
        // update and the thumbnail is left alone unless a GalleryResource payload arrives.
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            payloads.forEach { payload ->
                when (payload) {
                    SELECTION_CHANGED_MARKER -> holder.updateSelected()
                    is GalleryResource -> holder.displayValidationState(payload)
                }
            }
        }
    }

    /**
     * Notifies both rows that left the selection and all rows now selected. Example: old [A, B]
     * and new [B, C] gives removed [A], so A, B and C are notified; B is included because its
     * serial number may have changed.
     */
    fun updateSelection(selectedItems: List<SelectedGalleryResource>) {
        val oldSelection = mutableListOf<SelectedGalleryResource>()
        selection.forEach {
            if (!selectedItems.contains(it)) {
                oldSelection.add(it)
            }
        }

        selection.clear()
        selection.addAll(selectedItems)

        val list = currentList
        // Rows are matched by sourceUri text; if two items share a URI, toMap keeps the later
        // index, and selected items not in currentList are skipped.
        val mapping = list.mapIndexed { index, item -> item.sourceUri.toString() to index }.toMap()
        (oldSelection + selectedItems).forEach {
            mapping[it.resource.sourceUri.toString()]?.let { index ->
                notifyItemChanged(index, SELECTION_CHANGED_MARKER)
            }
        }
    }

    inner class ViewHolder(
        val containerViewBinding: ItemGalleryThumbnailBinding,
        private val onItemClicked: (GalleryResource) -> Unit,
        private val onItemLongClicked: (View, GalleryResource) -> Unit,
    ) : RecyclerView.ViewHolder(containerViewBinding.root) {

        /**
         * Pixel value used as the radio button's translationY when serial numbers are visible.
         */
        private val radioButtonHeight =
            containerViewBinding.root.context.resources.getDimension(R.dimen.gallery_radio_button_height)

        var item: GalleryResource? = null

        init {
            // item is null until the first bind, so a click on an unbound cell does nothing.
            containerViewBinding.root.setOneFirePerIntervalClickListener {
                item?.let(onItemClicked)
            }
            containerViewBinding.root.setOnLongClickListener {
                item?.let { onItemLongClicked(containerViewBinding.root, it) }
                // Returning true consumes the long click so no normal click follows it.
                true
            }
        }

        fun bind(item: GalleryResource) {
            this.item = item

            when (item) {
                is CameraGalleryResource, is ImageGalleryResource -> {
                    containerViewBinding.durationLabelView.visibility = View.GONE
                }

                is VideoGalleryResource -> {
                    containerViewBinding.durationLabelView.visibility = View.VISIBLE
                    containerViewBinding.durationLabelView.text =
                        durationFormatter.format(item.provideDuration())
                }
            }
            // The duration label is set above; the thumbnail and radio container are left to the
            // validation display.
            displayValidationState(item)
        }

        fun displayValidationState(newItem: GalleryResource) {
            item = newItem
            // Only VALID_FILE loads a real thumbnail, shows the radio container and applies
            // selection. Camera, missing and failed results hide the container and show a fixed
            // drawable.
            when (newItem.validationResult) {
                MediaValidationResultType.VALID_FILE -> {
                    imageLoader.loadThumbnail(
                        view = containerViewBinding.thumbnailImageView,
                        uri = newItem.sourceUri,
                        errorPlaceholderRes = com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error
                    )
                    containerViewBinding.selectRadioBtnContainer.visibility = View.VISIBLE
                    setSerialNumberVisibility(serialNumberVisible, true)
                    updateSelected()

                }

                MediaValidationResultType.CAMERA -> {
                    containerViewBinding.selectRadioBtnContainer.visibility = View.GONE
                    containerViewBinding.thumbnailImageView.setImageResource(R.drawable.ic_gallery_camera_item)
                }

                null -> {
                    containerViewBinding.thumbnailImageView.setImageResource(
                        com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder
                    )
                    containerViewBinding.selectRadioBtnContainer.visibility = View.GONE
                }

                else -> {
                    containerViewBinding.selectRadioBtnContainer.visibility = View.GONE
                    containerViewBinding.thumbnailImageView.setImageResource(
                        com.fenriro.sdk.core.ui.R.drawable.bg_image_placeholder_error
                    )
                }
            }
        }

        fun updateSelected() {
            val theItem = item

            if (theItem != null) {
                // Matches by resource equality, while updateSelection picks rows by sourceUri.
                val isSelected = selection.any { it.resource == theItem }

                containerViewBinding.selectRadioBtn.updateCheckedState(isSelected)
                updateSerial(isSelected)
            }
        }

        /**
         * Immediate sets the end state at once; otherwise a 250 ms slide runs.
         */
        fun setSerialNumberVisibility(visible: Boolean, immediate: Boolean) {
            if (immediate) {
                containerViewBinding.selectRadioBtn.visibility =
                    if (visible) View.VISIBLE else View.INVISIBLE
                // Visible means shifted down by radioButtonHeight, hidden means at zero offset.
                containerViewBinding.selectRadioBtn.translationY =
                    if (visible) radioButtonHeight else 0f
            } else {
                if (visible) {
                    animateMultiSelectFadeIn()
                } else {
                    animateMultiSelectFadeOut()
                }
            }
        }

        private fun updateSerial(selected: Boolean) {
            if (selected) {
                val current = selection.find { it.resource == item }
                // A serial is shown only for selectedIndex above 0: index 2 shows "2", while index
                // 0 or no match shows an empty label.
                val position = current?.selectedIndex ?: -1
                containerViewBinding.selectRadioBtn.setSerialNumber(
                    text = if (position > 0) position.toString() else ""
                )
            } else {
                containerViewBinding.selectRadioBtn.setSerialNumber(text = "")
            }
            // Forces a redraw so the new serial text appears right away.
            containerViewBinding.selectRadioBtn.invalidate()
        }

        private fun animateMultiSelectFadeIn() {
            // Always starts from 0 and makes the button visible at start, so it slides in from its
            // resting place.
            val animator =
                containerViewBinding.selectRadioBtn.yShiftAnimator(0f, radioButtonHeight)

            animate(
                animator,
                duration = 250L,
                startAction = {
                    containerViewBinding.selectRadioBtn.visibility = View.VISIBLE
                },
                endAction = {
                }
            )
        }

        private fun animateMultiSelectFadeOut() {
            // Starts from the current translationY, so a fade-out that interrupts a fade-in
            // reverses from where it is; the button becomes invisible only when the animation
            // ends.
            val animator = containerViewBinding.selectRadioBtn.yShiftAnimator(
                containerViewBinding.selectRadioBtn.translationY, 0f
            )

            animate(
                animator,
                duration = 250L,
                startAction = { },
                endAction = {
                    containerViewBinding.selectRadioBtn.visibility = View.INVISIBLE
                }
            )
        }
    }
}
