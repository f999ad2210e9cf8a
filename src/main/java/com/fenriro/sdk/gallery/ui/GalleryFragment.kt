/*
 * Shows one media type's gallery items in a grid and turns taps into either selection changes or a
 * full-screen preview, with the host page coordinating through GalleryPagerCallback. The host
 * calls onRequestList, which makes GalleryViewModel load media; the galleryResources LiveData then
 * drives onGalleryResourcesReady or onEmptyGallery. Each tap first passes handleValidResource,
 * which only lets valid files through. A preview tap plays a shrink-and-restore animation, then
 * adds PreviewFragment; its result returns through the activity's fragment manager under
 * previewRequestKey and may toggle the item's selection. A scroll listener asks the view model to
 * validate the visible position range whenever scrolling stops or settles.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import androidx.core.os.bundleOf
import androidx.core.view.isVisible
import androidx.core.view.updatePadding
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getColumnsNumber
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.addFragment
import com.fenriro.sdk.core.ui.ext.nonNull
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.FragmentGalleryBinding
import com.fenriro.sdk.gallery.ui.preview.PreviewArgs
import com.fenriro.sdk.gallery.ui.preview.PreviewFragment
import com.fenriro.sdk.gallery.ui.preview.PreviewResult
import kotlin.LazyThreadSafetyMode
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

class GalleryFragment : SdkBaseFragment(R.layout.fragment_gallery), GalleryPage {

    /**
     * Set in onAttach and cleared in onDetach; every use is null-safe, so with no
     * callback-implementing host, selection, camera and paging calls do nothing.
     */
    internal var galleryPagerCallback: GalleryPagerCallback? = null

    internal val galleryViewModel: GalleryViewModel by viewModel()
    private val imageLoader: ImageLoader by inject { parametersOf(this@GalleryFragment) }
    private val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))

    /**
     * Throws if the fragment was created without the bundle that newInstance builds; NONE is used
     * because it is only read on the main thread.
     */
    private val galleryArgs: GalleryArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireNotNull(requireArguments().getParcelable<GalleryArgs>(EXTRA_GALLERY_ARGS)) { "'parcelable' data must be set!" }
    }
    private val galleryMediaType: GalleryMediaType by lazy(LazyThreadSafetyMode.NONE) {
        galleryArgs.galleryMediaType
    }

    private val binding by viewBinding(FragmentGalleryBinding::bind)

    // Validates the visible resources when scrolling stops or settles
    private val galleryScrollListener by lazy(LazyThreadSafetyMode.NONE) {
        object : RecyclerView.OnScrollListener() {
            /**
             * Starts as DRAGGING, so an initial DRAGGING event is ignored; repeated identical
             * states are skipped, so one stop triggers at most one validation.
             */
            var state = RecyclerView.SCROLL_STATE_DRAGGING

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == state) return
                state = newState
                when (newState) {
                    RecyclerView.SCROLL_STATE_IDLE, RecyclerView.SCROLL_STATE_SETTLING -> {
                        // The cast holds because onViewCreated always installs a
                        // GridLayoutManager.
                        with(recyclerView.layoutManager as GridLayoutManager) {
                            // Inclusive range, e.g. first 6 and last 17 give 6..17.
                            findFirstVisibleItemPosition()..findLastVisibleItemPosition()
                        }.takeIf {
                            // Either end is NO_POSITION when nothing is laid out, such as an empty
                            // list; validation is then skipped.
                            it.first != RecyclerView.NO_POSITION && it.last != RecyclerView.NO_POSITION
                        }?.let {
                            galleryViewModel.validateResources(it)
                        }
                    }
                }
            }
        }
    }

    /**
     * Empty, so this fragment registers no views for inset handling; bottom space comes through
     * onHandleLayoutChanges.
     */
    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf()

    /**
     * Including the media type keeps each page's preview results separate; the same key is put
     * into PreviewArgs and listened for in listenPreviewResult.
     */
    internal val previewRequestKey: String
        get() = "PREVIEW_REQUEST_" + galleryArgs.galleryMediaType

    /**
     * Only valid between onViewCreated and onDestroyView; after onDestroyView the adapter is null
     * and this cast throws.
     */
    private val adapter: GalleryAdapter
        get() = binding.galleryRecyclerView.adapter as GalleryAdapter

    /**
     * Returns true to consume back. While a preview is in progress back is swallowed; otherwise it
     * clears selections when any exist.
     */
    override fun onHandleBackPressed(): Boolean {
        if (galleryViewModel.isPreviewInProgress) return true

        return if (adapter.hasSelection) {
            galleryPagerCallback?.clearSelections()
            true
        } else {
            false
        }
    }

    override fun onHandleLayoutChanges(bottomPadding: Int) {
        // Based on the top padding, so repeated calls do not accumulate: top 8 and bottomPadding
        // 120 give bottom 128.
        binding.galleryRecyclerView.updatePadding(bottom = binding.galleryRecyclerView.paddingTop + bottomPadding)
    }

    override fun onUpdateSelections(selectedItems: List<SelectedGalleryResource>) {
        adapter.updateSelection(selectedItems)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The parent fragment takes priority over the host context.
        galleryPagerCallback = when {
            parentFragment is GalleryPagerCallback -> {
                parentFragment as GalleryPagerCallback
            }

            this.context is GalleryPagerCallback -> {
                this.context as GalleryPagerCallback
            }

            this.context == null -> {
                SdkLogger.error(this::class.java.simpleName, "Fragment not attached to host")
                null
            }
            else -> {
                SdkLogger.error(this::class.java.simpleName, "Can not get GalleryPagerCallback callback")
                null
            }
        }
    }

    override fun onDetach() {
        super.onDetach()
        galleryPagerCallback = null
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so the callback always holds the page currently in front.
        galleryPagerCallback?.setCurrentPage(this)
    }

    /**
     * The first lambda handles selection taps; the second gets the tapped view as well and opens
     * the preview.
     */
    private fun provideGalleryAdapter(): RecyclerView.Adapter<*> = GalleryAdapter(
        imageLoader,
        durationFormatter,
        { galleryResource: GalleryResource ->
            handleValidResource(galleryResource) { galleryResource ->
                galleryPagerCallback?.changeSelection(galleryResource)
            }
        },
        { resourceView, galleryResource: GalleryResource ->
            if (!galleryViewModel.isPreviewInProgress) {
                // startPreview runs before the animation so that further preview taps and back
                // presses are blocked during the 300 ms animation and the preview itself.
                handleValidResource(galleryResource) { galleryResource ->
                    galleryViewModel.startPreview()
                    performClickAnimation(resourceView, 0.95f, {
                        galleryViewModel.vibrate()
                    }, {
                        // Screen coordinates of the view's top-left corner. The Rect stores width
                        // and height in its right and bottom slots, e.g. a 200x200 view at (100,
                        // 400) gives Rect(100, 400, 200, 200).
                        val (sourceX, sourceY) = IntArray(2).also { resourceView.getLocationOnScreen(it) }
                        // Defaults to false when no callback is attached.
                        val isResourceSelected = galleryPagerCallback?.run {
                            isSelected(galleryResource)
                        } ?: false
                        showPreview(
                            PreviewArgs(
                                requestKey = previewRequestKey,
                                isResourceSelected = isResourceSelected,
                                resourceUri = galleryResource.sourceUri,
                                mediaSize = galleryViewModel.getMediaSize(galleryResource),
                                isVideo = galleryResource is VideoGalleryResource,
                                resourcePosition = Rect(sourceX, sourceY, resourceView.width, resourceView.height)
                            )
                        )
                    })
                }
            }
        }
    )

    /**
     * Two CLICK_DURATION_MS phases: a 150 ms scale down to scale, doInTheMiddle, a 150 ms scale
     * back to 1, then doOnEnd, for 300 ms in total.
     */
    internal fun performClickAnimation(
        view: View,
        scale: Float,
        doInTheMiddle: () -> Unit,
        doOnEnd: () -> Unit
    ) {
        view.animate()
            .setDuration(CLICK_DURATION_MS)
            .scaleX(scale)
            .scaleY(scale)
            .withEndAction {
                doInTheMiddle()
                // Started from the first end action, so the restore only begins once the shrink
                // has finished.
                view.animate()
                    .setDuration(CLICK_DURATION_MS)
                    .scaleX(1f)
                    .scaleY(1f)
                    .withEndAction { doOnEnd() }
            }
    }

    /**
     * Added through the activity's fragment manager, the same manager listenPreviewResult
     * registers on, so the result reaches this page.
     */
    internal fun showPreview(previewArgs: PreviewArgs) {
        val previewFragment = PreviewFragment.newInstance(previewArgs)
        requireActivity().supportFragmentManager.addFragment(
            previewFragment,
            "PreviewFragment",
            R.id.videoCreationFragmentContainer,
            true
        )
    }

    private fun handleValidResource(
        resource: GalleryResource,
        action: (GalleryResource) -> Unit
    ) {
        // VALID_FILE runs the action, broken and unsupported files show a snackbar, CAMERA asks
        // the host to open the camera, and any other value is ignored.
        when (resource.validationResult) {
            MediaValidationResultType.VALID_FILE -> action.invoke(resource)
            MediaValidationResultType.BROKEN_FILE -> {
                binding.galleryParentView.showSnackbar(getString(R.string.err_gallery_broken_file))
            }
            MediaValidationResultType.UNSUPPORTED_FORMAT -> {
                binding.galleryParentView.showSnackbar(getString(R.string.err_gallery_not_supported_file))
            }
            MediaValidationResultType.CAMERA -> {
                galleryPagerCallback?.openCamera()
            }
            else -> {}
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        SdkLogger.debug(TAG, "onViewCreated = ${galleryArgs.mode}")
        // Read from a theme attribute; the same count sets the grid span and the validation chunk
        // size.
        val columnsNumber = requireActivity().getColumnsNumber(R.attr.galleryColumnsNumber)
        with(binding.galleryRecyclerView) {
            layoutManager = GridLayoutManager(context, columnsNumber)
            adapter = provideGalleryAdapter()
            addOnScrollListener(galleryScrollListener)
        }
        galleryViewModel.setSizeOfValidationChunk(columnsNumber)
        observeGalleryResources()
        listenPreviewResult()
    }

    /**
     * Runs before super so the binding is still usable; removing the listener and adapter drops
     * their references to the destroyed view.
     */
    override fun onDestroyView() {
        binding.galleryRecyclerView.removeOnScrollListener(galleryScrollListener)
        binding.galleryRecyclerView.adapter = null
        super.onDestroyView()
    }

    private fun observeGalleryResources() {
        // Null emissions are filtered out, and observing with viewLifecycleOwner stops delivery
        // when the view is destroyed; other result types are ignored.
        galleryViewModel.galleryResources.nonNull().observe(viewLifecycleOwner) { result ->
            when (result) {
                is GalleryViewModel.GalleryResult.Content -> onGalleryResourcesReady(
                    result.isAlbumChanged,
                    result.picturesList
                )
                is GalleryViewModel.GalleryResult.Empty -> onEmptyGallery()
                else -> Unit
            }
        }
    }

    private fun listenPreviewResult() {
        // Tied to the view lifecycle, so the listener is registered again each time the view is
        // recreated.
        requireActivity().supportFragmentManager.setFragmentResultListener(
            previewRequestKey, viewLifecycleOwner
        ) { _, result ->
            val previewResult = result.getParcelable<PreviewResult>("KEY_PREVIEW_RESULT") ?: return@setFragmentResultListener
            // Only a preview that reports a changed selection toggles it, using the resource whose
            // sourceUri matches; an unknown URI is ignored.
            if (!previewResult.selectionChanged) return@setFragmentResultListener
            galleryViewModel.allGalleryResources.find {
                it.sourceUri == previewResult.uri
            }?.let { galleryResource ->
                galleryPagerCallback?.changeSelection(galleryResource)
            }
        }
    }

    /**
     * Hides both the loader and the grid so that only the empty message remains.
     */
    private fun onEmptyGallery() {
        with(binding) {
            loadingTrobber.isVisible = false
            galleryRecyclerView.isVisible = false
            galleryEmptyView.isVisible = true
            galleryEmptyTitleView.text = getString(R.string.gallery_empty_media_list)
        }
    }

    override fun onRequestList(selectedAlbum: Album) {
        // Mode and media type come from the arguments; only the album varies per request.
        galleryViewModel.loadMediaFromGallery(galleryArgs.mode, galleryMediaType, selectedAlbum)
    }

    override fun onViewStateRestored(savedInstanceState: Bundle?) {
        super.onViewStateRestored(savedInstanceState)
        // Runs once view state is restored, so serial numbers are shown again after recreation.
        invalidateState()
    }

    private fun onGalleryResourcesReady(isAlbumChanged: Boolean, galleryResources: List<GalleryResource>) {
        with(binding) {
            loadingTrobber.isVisible = false
            // Resources the view model reports as removed are dropped from the selections before
            // the new list is shown.
            val removedResources = galleryViewModel.removedGalleryResources.takeIf { it.isNotEmpty() }
            removedResources?.let { galleryPagerCallback?.clearSelections(it) }
            // Scrolling inside the commit callback ensures position 0 already refers to the new
            // album's list.
            adapter.submitList(galleryResources) {
                if (isAlbumChanged) scrollRecyclerViewToTop()
            }
            galleryRecyclerView.isVisible = true
            galleryEmptyView.isVisible = false
        }
    }

    private fun scrollRecyclerViewToTop() {
        val layoutManager = binding.galleryRecyclerView.layoutManager
        (layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(0, 0)
    }

    private fun invalidateState() {
        showSerialNumbers()
    }

    private fun showSerialNumbers() {
        with(binding) {
            adapter.serialNumberVisible = true
            // The cast works because GridLayoutManager extends LinearLayoutManager.
            val layoutManager = galleryRecyclerView.layoutManager as LinearLayoutManager
            val childCount = galleryRecyclerView.childCount
            for (i in 0 until childCount) {
                val childView = galleryRecyclerView.getChildAt(i)
                childView?.let {
                    val holder = galleryRecyclerView.getChildViewHolder(it)
                    if (holder is GalleryAdapter.ViewHolder) {
                        val viewPosition = layoutManager.getPosition(it)
                        // Checks whether the child lies in the visible range, e.g. with range
                        // 0..11, a child at 13 is outside and gets true as the second argument.
                        val isViewVisible = viewPosition >= layoutManager.findFirstVisibleItemPosition() &&
                                viewPosition <= layoutManager.findLastVisibleItemPosition()
                        holder.setSerialNumberVisibility(true, !isViewVisible)
                    }
                }
            }
        }
    }

    companion object {
        const val EXTRA_GALLERY_ARGS = "GALLERY_ARGS"
        /**
         * Stores args under EXTRA_GALLERY_ARGS, the key galleryArgs requires.
         */
        fun newInstance(args: GalleryArgs) = GalleryFragment().apply {
            arguments = bundleOf(EXTRA_GALLERY_ARGS to args)
        }

        private const val TAG = "GalleryFragment"
        private const val CLICK_DURATION_MS = 150L
    }
}
