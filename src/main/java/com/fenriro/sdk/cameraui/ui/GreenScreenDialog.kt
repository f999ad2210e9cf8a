/*
 * Shows green screen media as a checkable, scrollable list in a bottom sheet, and offers either a
 * gallery button or a permission button depending on storage permission. Every user action and
 * data request goes to a host Callback found on attach: the dialog asks the host to load
 * resources, receives them through setMediaResources, and asks it to validate index ranges when
 * scrolling stops or the checked item must be shown. Picked items with a broken or unsupported
 * validation result get a snackbar instead of being forwarded. scrollToChecked starts true, makes
 * one list update jump to the checked item, and is set again by onResourceSelectedInGallery.
 */
package com.fenriro.sdk.cameraui.ui

import android.content.Context
import android.os.Bundle
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import by.kirich1409.viewbindingdelegate.viewBinding

import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.cameraui.databinding.FragmentGreenScreenBinding
import com.fenriro.sdk.cameraui.domain.CheckableSimpleGalleryResource
import com.fenriro.sdk.cameraui.ui.widget.CheckableGalleryAdapter
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ActionHandler
import com.fenriro.sdk.core.domain.handleOneActionPerInterval
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.gallery.SimpleGalleryResource
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.permissionsImageStorage
import com.fenriro.sdk.core.ui.ext.showSnackbar

import kotlin.LazyThreadSafetyMode
import kotlin.math.max
import kotlin.math.min
import kotlin.ranges.IntRange

import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class GreenScreenDialog : LayoutBottomSheetDialogFragment(R.layout.fragment_green_screen) {

    interface Callback {
        /**
         * Callback for green screen effects which have been selected from main screen resources
         * @param galleryResource SimpleGalleryResource object
         */
        fun onGreenScreenGalleryResourceSelected(galleryResource: SimpleGalleryResource)

        /**
         * Callback for green screen effects which have been selected from user gallery
         */
        fun onGreenScreenSelectFromGallery()

        /**
         * Callback for the green screen resources validation on screen
         */
        fun onGreenScreeValidateResources(range: IntRange)

        /**
         * Callback for the green screen permission request.
         * Should ask gallery permission. Result will be notified by onPermissionChanged().
         */
        fun onGreenScreenRequestPermission()

        /**
         * Callback for the green screen resources request.
         * Should be call when permissions granted.
         */
        fun onGreenScreenRequestResources()
    }

    /**
     * Null when no host implements Callback; every host call uses a safe call, so events are then
     * silently dropped.
     */
    private var callback: Callback? = null

    private val actionHandler: ActionHandler by inject()

    /**
     * Calls requireActivity when first read, which happens when the adapter is created, so it must
     * first be touched while attached.
     */
    private val imageLoader: ImageLoader by inject { parametersOf(requireActivity().baseContext) }

    private val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))

    private val binding: FragmentGreenScreenBinding by viewBinding(FragmentGreenScreenBinding::bind)

    /**
     * Item clicks pass the item's data to handleSelectedResource, which decides between a snackbar
     * and forwarding to the host.
     */
    private val effectsAdapter: CheckableGalleryAdapter by lazy(LazyThreadSafetyMode.NONE) {
        CheckableGalleryAdapter(imageLoader, durationFormatter) {
            handleSelectedResource(it.data)
        }
    }

    /**
     * Simple RecyclerView.onScrollListener for requesting new list sections
     */
    private val galleryScrollListener by lazy(LazyThreadSafetyMode.NONE) {
        object : RecyclerView.OnScrollListener() {
            /**
             * Starts as DRAGGING, so a first drag counts as no change, while a first IDLE or
             * SETTLING still triggers a request.
             */
            var state = RecyclerView.SCROLL_STATE_DRAGGING

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Repeated reports of the same state are ignored, so each transition requests at
                // most once.
                if (newState == state) {
                    return
                } else {
                    state = newState
                }

                when (newState) {
                    // A fling therefore requests twice: once when it starts settling and once when
                    // it comes to rest.
                    RecyclerView.SCROLL_STATE_IDLE, RecyclerView.SCROLL_STATE_SETTLING -> request(recyclerView)
                    else -> {}
                }
            }

            private fun request(recyclerView: RecyclerView) {
                // The cast throws if the list is given any other kind of layout manager.
                val manager = (recyclerView.layoutManager as LinearLayoutManager)
                val range = manager.findFirstVisibleItemPosition()..manager.findLastVisibleItemPosition()
                // Visible positions are -1 when nothing is laid out, such as an empty list, so no
                // range is sent.
                if (range.first == -1 || range.last == -1) return

                SdkLogger.debug(TAG, "Scroller request = $range")
                callback?.onGreenScreeValidateResources(range)
            }
        }
    }

    private var scrollToChecked = true

    private val galleryPermissionGranted: Boolean
        get() = requireContext().permissionsGranted(permissionsImageStorage)

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Looks for the host first in the parent fragment, then in the hosting context; if neither
        // implements Callback, the error is logged and callback stays null.
        callback = (parentFragment as? Callback)
            ?: (this.context as? Callback)
                    ?: run {
                if (this.context == null) {
                    SdkLogger.error(javaClass.simpleName, "Fragment not attached to host")
                } else {
                    SdkLogger.error(javaClass.simpleName, "Can not get ${Callback::class.java.simpleName} callback")
                }
                null
            }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated")
        binding.greenScreenSelectFromGalleryView.handleOneActionPerInterval(actionHandler) { callback?.onGreenScreenSelectFromGallery() }
        binding.greenScreenPermissionButton.handleOneActionPerInterval(actionHandler) { callback?.onGreenScreenRequestPermission() }
        binding.greenScreenEffectsView.adapter = effectsAdapter
        binding.greenScreenEffectsView.addOnScrollListener(galleryScrollListener)
        // Without an item animator, checked-state changes redraw at once instead of animating.
        binding.greenScreenEffectsView.itemAnimator = null
        // Runs the permission flow once at view creation, so the buttons match the current
        // permission and the first resource request is sent.
        onPermissionChanged()
    }

    override fun onResume() {
        super.onResume()
        SdkLogger.debug(TAG, "onResume")
        // Re-requests validation around the checked item using the list already in the adapter; it
        // scrolls only if scrollToChecked is still set.
        invalidatePosition(effectsAdapter.currentList)
    }

    /**
     * Notify when resource has been selected from gallery
     */
    fun onResourceSelectedInGallery() {
        scrollToChecked = true
    }

    /**
     * Notify when permission has been changed
     */
    fun onPermissionChanged() {
        SdkLogger.debug(TAG, "onPermissionChanged, granted = $galleryPermissionGranted")
        invalidateViews()
        callback?.onGreenScreenRequestResources()
    }

    /**
     * Update collection
     */
    fun setMediaResources(resources: List<CheckableSimpleGalleryResource>) {
        SdkLogger.debug(TAG, "setMediaResources count = ${resources.size}")
        // Lists arriving while the dialog is hidden are dropped, not kept for later.
        if(!isVisible) return
        // One item or fewer counts as empty, so a single item still shows the empty text.
        val isEmpty = resources.size <= 1
        binding.greenScreenEmptyTextView.visibility = if (isEmpty) View.VISIBLE else View.INVISIBLE
        binding.greenScreenEffectsView.visibility = if (isEmpty) View.GONE else View.VISIBLE
        effectsAdapter.submitList(resources)
        // The flag is cleared only after invalidatePosition has read it, so exactly this update
        // scrolls.
        if (scrollToChecked) {
            invalidatePosition(resources)
            scrollToChecked = false
        }
    }

    private fun invalidatePosition(resources: List<CheckableSimpleGalleryResource>) {
        // -1 when no item is checked. Example ranges with 40 items: checked 20 gives 12..28,
        // checked 39 gives 31..39, and checked 0 gives 0..16 whatever the list size.
        val checkedPosition = resources.indexOfFirst { it.checked }
        val range = when (checkedPosition) {
            0 -> (0..MAX_ITEMS)
            resources.size - 1 -> max(0, checkedPosition - MAX_ITEMS / 2)..checkedPosition
            else -> max(0, checkedPosition - MAX_ITEMS / 2)..min(resources.size - 1, checkedPosition + MAX_ITEMS / 2)
        }

        SdkLogger.debug(TAG, "Invalidate position: checked position = $checkedPosition, scroll = $scrollToChecked, range = $range")
        callback?.onGreenScreeValidateResources(range)

        // Uses the flag as it is at call time; onResume only scrolls if no update has consumed it
        // yet.
        if(scrollToChecked) binding.greenScreenEffectsView.scrollToPosition(checkedPosition)
    }

    private fun invalidateViews() {
        // Read once so both buttons are set from the same permission check.
        val granted = galleryPermissionGranted
        binding.greenScreenSelectFromGalleryView.visibility = if (granted) View.VISIBLE else View.GONE
        binding.greenScreenPermissionButton.visibility = if (granted) View.GONE else View.VISIBLE
    }

    private fun handleSelectedResource(resource: SimpleGalleryResource) {
        // Only these two validation results are blocked; every other result, including unknown
        // ones, is forwarded to the host.
        when (resource.validationResultType) {
            MediaValidationResultType.BROKEN_FILE -> {
                dialog.showSnackbar(binding.snackbarAnchor, getString(R.string.err_green_screen_broken_file))
            }
            MediaValidationResultType.UNSUPPORTED_FORMAT -> {
                dialog.showSnackbar(binding.snackbarAnchor, getString(R.string.err_green_screen_not_supported_file))
            }
            else -> {
                callback?.onGreenScreenGalleryResourceSelected(resource)
            }
        }
    }

    companion object {
        const val TAG = "GreenScreenDialog"
        /**
         * Width of the validation window; half of it (8) is taken on each side of the checked
         * item.
         */
        private const val MAX_ITEMS = 16

        @JvmStatic
        fun newInstance() = GreenScreenDialog()
    }
}
