/*
 * Runs a media picker screen: a pager of media-type pages (all, video, image), a sliding album
 * list over the content, and a bottom bar with the selected items and Next or autocut buttons.
 * Pages talk to it through GalleryPagerCallback, which forwards selection changes to
 * GalleryPagerViewModel. The view model's LiveData is observed in observeData and pushed back into
 * the pages and the bottom bar. Each page registers itself through setCurrentPage: the newest one
 * is held weakly as current, and all of them stay in setOfPages so an album change reaches each
 * one. Results, and the cancel case on back, go to the handler resolved in onAttach.
 */
package com.fenriro.sdk.gallery.ui

import android.animation.ValueAnimator
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.OnBackPressedCallback
import androidx.core.os.bundleOf
import androidx.core.view.ViewCompat
import androidx.core.view.doOnLayout
import androidx.core.view.isVisible
import androidx.core.view.updateLayoutParams
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import by.kirich1409.viewbindingdelegate.viewBinding
import com.fenriro.sdk.core.data.DurationFormatter
import com.fenriro.sdk.core.data.OnGalleryResultHandler
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.SdkBaseFragment
import com.fenriro.sdk.core.ui.ext.animate
import com.fenriro.sdk.core.ui.ext.permissionsAllMediaStorage
import com.fenriro.sdk.core.ui.ext.permissionsGranted
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.ext.shiftToBottomAnimator
import com.fenriro.sdk.core.ui.ext.shiftToTopAnimator
import com.fenriro.sdk.core.ui.ext.showSnackbar
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.databinding.FragmentGalleryPagerBinding
import com.fenriro.sdk.gallery.databinding.ViewAlbumsListBinding
import com.fenriro.sdk.gallery.ui.album.AlbumAdapter
import com.google.android.material.tabs.TabLayoutMediator
import java.lang.ref.WeakReference
import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import org.koin.core.qualifier.named

/**
 * Host fragment for the gallery pages, which call back into it through GalleryPagerCallback to
 * read and change the shared selection.
 */
internal class GalleryPagerFragment :
    SdkBaseFragment(R.layout.fragment_gallery_pager),
    GalleryPagerCallback {

    private val binding by viewBinding(FragmentGalleryPagerBinding::bind)
    private val galleryPagerViewModel: GalleryPagerViewModel by viewModel()
    /**
     * Koin resolves the loader with this fragment passed as its parameter; the same instance feeds
     * the album list and the selected-items strip.
     */
    private val imageLoader: ImageLoader by inject(parameters = { parametersOf(this@GalleryPagerFragment) })
    /**
     * Parsed lazily on first read, which is in onCreate; throws if newInstance was bypassed and
     * the bundle has no GalleryPagerArgs.
     */
    private val args: GalleryPagerArgs by lazy(LazyThreadSafetyMode.NONE) {
        requireArguments().getParcelable<GalleryPagerArgs>(EXTRA_ARGUMENTS)
            ?: throw IllegalArgumentException("'parcelable' data must be set!")
    }

    /**
     * Set in setupAlbumsListView and cleared in onDestroyView; the non-null getter below throws if
     * it is read outside that span.
     */
    private var _albumsListBinding: ViewAlbumsListBinding? = null
    private val albumsListBinding get() = _albumsListBinding!!
    /**
     * Both adapters are read back from their views, so they are null once onDestroyView has
     * detached them.
     */
    private val albumsAdapter: AlbumAdapter?
        get() = albumsListBinding.albumsRecyclerView.adapter as? AlbumAdapter
    private val pagerAdapter: GalleryPagerAdapter?
        get() = binding.galleryViewPager.adapter as? GalleryPagerAdapter

    private val currentPage: GalleryPage?
        get() = _currentPage?.get()

    /**
     * Held weakly so a page that has been destroyed is not kept alive; currentPage then reads null
     * and calls on it are skipped.
     */
    private var _currentPage: WeakReference<GalleryPage>? = null

    /**
     * Strong references to every page that has become current, so a new album is sent to all of
     * them and not only the visible one; emptied in onDetach.
     */
    private val setOfPages = mutableSetOf<GalleryPage>()

    /**
     * Built on first use in setupBottomViews; passing changeSelection means tapping an item in the
     * strip toggles it through the view model.
     */
    private val selectedItemsAdapter by lazy {
        val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))
        GallerySelectedItemsAdapter(
            imageLoader = imageLoader,
            durationFormatter = durationFormatter,
            ::changeSelection
        )
    }

    /**
     * Resolved in onAttach and cleared in onDetach; results are dropped silently while it is null.
     */
    var resultHandler: OnGalleryResultHandler? = null

    /**
     * Ignored while a preview is running. With too few items it shows a hint; otherwise it
     * delivers the source URIs in the requested mode. For example, with minItems 2 and one item
     * selected, only the snackbar appears.
     */
    private val onNextButtonClick: (View) -> Unit = {
        if (!galleryPagerViewModel.isPreviewInProgress) {
            val selectedItems = galleryPagerViewModel.selectedItems
            if (selectedItems.size < args.minItems) {
                showNotEnoughVideosSnackBar()
            } else {
                resultHandler?.handleGalleryResult(args.mode, selectedItems.map { it.sourceUri })
            }
        }
    }

    private fun showNotEnoughVideosSnackBar() {
        // minItems is used twice: to pick the plural form and to fill the number placeholder in
        // that pattern.
        val msg = String.format(
            requireContext().resources.getQuantityText(
                R.plurals.gallery_choose_at_least,
                args.minItems
            ).toString(), args.minItems
        )
        showSnackBarAtBottom(msg)
    }

    private fun showAutoCutLongVideosSnackBar() {
        showSnackBarAtBottom(
            resources.getString(
                R.string.auto_cut_length,
                galleryPagerViewModel.maxVideoDurationInSeconds
            )
        )
    }

    private fun showSnackBarAtBottom(text: String) {
        binding.galleryAlbumsListContainer.showSnackbar(text)
    }

    /**
     * Back is handled in this order: an open album list is closed first; otherwise the current
     * page may consume the press. If the page declines, the callback disables itself so later
     * presses reach other handlers, reports an empty list as the result and clears the selection.
     * With no current page, the press is consumed and nothing happens.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            if (albumsListBinding.albumsParentView.visibility == View.VISIBLE) {
                hideAlbums()
            } else {
                currentPage?.let { currentPage ->
                    if (currentPage.onHandleBackPressed().not()) {
                        isEnabled = false
                        resultHandler?.handleGalleryResult(args.mode, emptyList())
                        galleryPagerViewModel.clearSelectedItems()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model gets its mode, limit and editor flag here, before onViewCreated builds
        // views that depend on them.
        galleryPagerViewModel.initArgs(args.mode, args.maxItems, args.supportsEditorV2)
    }

    /**
     * Brings a newly current page in sync right away with the selected album, the bottom bar
     * height and the current selections, without waiting for the next LiveData change.
     */
    override fun setCurrentPage(page: GalleryPage) {
        setOfPages.add(page)
        _currentPage = WeakReference(page)
        galleryPagerViewModel.selectedAlbum.value?.let { album ->
            currentPage?.onRequestList(album)
        }

        binding.galleryNextParentView.apply {
            // The height is only valid once layout has finished and no new pass is pending.
            // Otherwise a one-shot listener reports it after the next layout and then removes
            // itself.
            if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
                currentPage?.onHandleLayoutChanges(height)
            } else {
                addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                    override fun onLayoutChange(
                        view: View,
                        left: Int,
                        top: Int,
                        right: Int,
                        bottom: Int,
                        oldLeft: Int,
                        oldTop: Int,
                        oldRight: Int,
                        oldBottom: Int,
                    ) {
                        view.removeOnLayoutChangeListener(this)
                        currentPage?.onHandleLayoutChanges(view.height)
                    }
                })
            }
        }
        galleryPagerViewModel.selectionsData.value?.let {
            currentPage?.onUpdateSelections(it)
        }

    }

    /**
     * The parent fragment is tried before the host context as the result handler. The back
     * callback uses this fragment as its lifecycle owner, so it only takes part while the fragment
     * is started.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        resultHandler = (
            parentFragment as? OnGalleryResultHandler
                ?: this.context as? OnGalleryResultHandler
            ).also {
                if (it == null) {
                    val tag = javaClass.simpleName
                    if (this.context == null) {
                        SdkLogger.error(tag, "Fragment not attached to host")
                    } else {
                        SdkLogger.error(
                            tag,
                            "Can not get ${OnGalleryResultHandler::class.java.simpleName} callback"
                        )
                    }
                }
            }

        // This callback is registered in onAttach, but it reads albumsListBinding, which exists
        // only while the view does.
        requireActivity().onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onDetach() {
        super.onDetach()
        resultHandler = null
        setOfPages.clear()
    }

    /**
     * setupAlbumsListView must run before observeData, because the albums observer reaches the
     * adapter through albumsListBinding.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupBottomViews()
        setupGalleryTypesViewPager()
        setupClickListeners()
        setupAlbumsListView()
        observeData()
        updateTitleMargin()
    }

    /**
     * Only the title container receives window insets.
     */
    override val viewsToApplyInsets: Sequence<View>
        get() = sequenceOf(binding.galleryTitleViewContainer)

    /**
     * With autocut, the selected items show in a horizontal list, and every layout of the Next bar
     * reports its height to the current page through a listener that stays attached. Otherwise the
     * common button group and its own list are used.
     */
    private fun setupBottomViews() {
        val imageLoader: ImageLoader by inject(parameters = { parametersOf(this@GalleryPagerFragment) })
        val durationFormatter: DurationFormatter by inject(named("galleryDurationFormatter"))
        binding.apply {
            if (galleryPagerViewModel.isAutoCutSupported) {
                autocutGroup.visibility = View.VISIBLE
                selectedItemsAutoCutRecyclerView.apply {
                    layoutManager =
                        LinearLayoutManager(this@GalleryPagerFragment.context, RecyclerView.HORIZONTAL, false)
                    adapter = selectedItemsAdapter
                }
                galleryNextParentView.addOnLayoutChangeListener { view, _, _, _, _, _, _, _, _ ->
                    currentPage?.onHandleLayoutChanges(view.height)
                }
            } else {
                commonBottomButtonsGroup.visibility = View.VISIBLE
                selectedItemsRecyclerView.adapter = selectedItemsAdapter
            }
        }
    }

    private fun setupClickListeners() {
        binding.apply {
            // Back goes through the dispatcher, so the same backPressedCallback rules apply as for
            // a system back.
            galleryBackView.setOneFirePerIntervalClickListener { activity?.onBackPressedDispatcher?.onBackPressed() }

            if (galleryPagerViewModel.isAutoCutSupported) {
                // The autocut path checks the minimum count and then the view model's duration
                // check. It always reports AUTOCUT, whatever args.mode holds.
                autocutButtonView.setOnClickListener {
                    // it should ignore clicks until preview shows
                    if (galleryPagerViewModel.isPreviewInProgress) return@setOnClickListener
                    val selectedItems = galleryPagerViewModel.selectedItems
                    if (selectedItems.size < args.minItems) {
                        showNotEnoughVideosSnackBar()
                    } else {
                        if (galleryPagerViewModel.autoCutValidateDuration()) {
                            resultHandler?.handleGalleryResult(
                                OpenGalleryMode.AUTOCUT,
                                selectedItems.map { it.sourceUri })
                        } else {
                            showAutoCutLongVideosSnackBar()
                        }
                    }
                }
                autocutNextButtonView.setOneFirePerIntervalClickListener(onNextButtonClick)
            } else {
                galleryNextButtonView.setOneFirePerIntervalClickListener(onNextButtonClick)
            }
            galleryTitleViewContainer.setOneFirePerIntervalClickListener {
                toggleAlbums()
            }
        }
    }

    /**
     * VISIBLE means the list is open; hideAlbums leaves it INVISIBLE once its animation ends.
     */
    private fun toggleAlbums() {
        if (albumsListBinding.albumsParentView.visibility == View.VISIBLE) {
            hideAlbums()
        } else {
            showAlbums()
        }
    }

    /**
     * Saved before pausing and restored in onResume, so the selection survives leaving the screen.
     */
    override fun onPause() {
        galleryPagerViewModel.saveSelectedItems()
        super.onPause()
    }

    /**
     * Without media permission, the activity's back stack is popped instead of loading.
     * restoreSelectedItems still runs in both branches.
     */
    override fun onResume() {
        super.onResume()
        val context = requireActivity()
        if (context.permissionsGranted(permissionsAllMediaStorage)) {
            galleryPagerViewModel.prepareMediaData(getAllMediaAlbumTitle())
        } else {
            requireActivity().supportFragmentManager.popBackStack()
        }

        galleryPagerViewModel.restoreSelectedItems()
    }

    /**
     * The list is inflated into its container, and its first layout shifts it up by its own height
     * so it starts hidden above. The show and hide animators then slide it in and out. Picking an
     * album selects it and closes the list.
     */
    private fun setupAlbumsListView() {
        _albumsListBinding =
            ViewAlbumsListBinding.inflate(layoutInflater, binding.galleryAlbumsListContainer, true)
        albumsListBinding.apply {
            albumsParentView.doOnLayout {
                it.translationY = it.measuredHeight * -1f
            }
            albumsRecyclerView.apply {
                layoutManager = LinearLayoutManager(context)
                adapter = AlbumAdapter(imageLoader = imageLoader, onClick = { album ->
                    galleryPagerViewModel.setAlbumSelected(album)
                    toggleAlbums()
                })
            }
        }
    }

    /**
     * The observers are bound to the view lifecycle, so they stop when the view is destroyed while
     * the fragment lives on.
     */
    private fun observeData() {
        galleryPagerViewModel.apply {
            albumsList.observe(viewLifecycleOwner) { albums ->
                albumsAdapter?.submitList(albums)
            }
            // A new album renames the title and makes every registered page reload its list.
            selectedAlbum.observe(viewLifecycleOwner) { album ->
                binding.galleryTitleView.text = album.title
                setOfPages.forEach {
                    it.onRequestList(album)
                }
            }

            selectionsData.observe(viewLifecycleOwner) {
                currentPage?.onUpdateSelections(it)
                updateSelection()
            }

            // Each error event is consumed once. The limit both picks the plural form and fills in
            // the number.
            selectionErrorData.observe(
                viewLifecycleOwner
            ) { event ->
                event?.getContentIfNotHandled()?.let { limit ->
                    showSnackBarAtBottom(
                        resources.getQuantityString(
                            R.plurals.err_gallery_limit_selected,
                            limit,
                            limit
                        )
                    )
                }
            }
        }
    }

    /**
     * Restores the back icon to the selection state that showAlbums had forced off. The title
     * stays unclickable for the 250 ms slide so taps cannot start overlapping animations.
     */
    private fun hideAlbums() {
        binding.apply {
            val hasSelection =
                galleryPagerViewModel.selectedItems.size >= args.minItems
            switchBackIcon(hasSelection)
            galleryTitleArrowView.setImageResource(R.drawable.ic_gallery_chevron_down)
            animate(
                albumsListBinding.albumsParentView.shiftToTopAnimator() as ValueAnimator,
                duration = 250L,
                startCallback = {
                    galleryTitleViewContainer.isClickable = false
                },
                endCallback = {
                    albumsListBinding.albumsParentView.visibility = View.INVISIBLE
                    galleryTitleViewContainer.isClickable = true
                }
            )
        }
    }

    /**
     * Refreshes the albums before opening. The list is made visible at the start so the slide-down
     * can be seen.
     */
    private fun showAlbums() {
        switchBackIcon(hasSelection = false)
        galleryPagerViewModel.prepareAlbums()
        binding.apply {
            galleryTitleArrowView.setImageResource(R.drawable.ic_gallery_chevron_up)
            animate(
                albumsListBinding.albumsParentView.shiftToBottomAnimator() as ValueAnimator,
                duration = 250L,
                startCallback = {
                    albumsListBinding.albumsParentView.visibility = View.VISIBLE
                    galleryTitleViewContainer.isClickable = false
                },
                endCallback = {
                    galleryTitleViewContainer.isClickable = true
                }
            )
        }
    }

    private fun getAllMediaAlbumTitle(): String {
        return resources.getString(R.string.gallery_album_all_media)
    }

    /**
     * Pages are added in the order All, Video, Image, and tab positions index this same list. With
     * only video enabled, there is one page and the tabs are hidden.
     */
    private fun setupGalleryTypesViewPager() {
        binding.apply {
            val mediaTypes = mutableListOf<MediaType>()
            if (args.supportsAllMedia) mediaTypes.add(MediaType.All)
            if (args.supportsVideo) mediaTypes.add(MediaType.Video)
            if (args.supportsImage) mediaTypes.add(MediaType.Image)

            galleryViewPager.adapter = GalleryPagerAdapter(
                args.mode, childFragmentManager, viewLifecycleOwner.lifecycle, mediaTypes.toList()
            )

            setupPageTabs()

            // hide tab layout when gallery contains images or videos only
            galleryTabs.isVisible = (args.supportsVideo && args.supportsImage) || args.supportsAllMedia
        }
    }


    /**
     * Adapters are detached before super so the pager and lists release them along with the view;
     * the album binding is dropped afterwards.
     */
    override fun onDestroyView() {
        binding.apply {
            galleryViewPager.adapter = null

            albumsListBinding.albumsRecyclerView.adapter = null
            selectedItemsAutoCutRecyclerView.adapter = null
            selectedItemsRecyclerView.adapter = null
        }
        super.onDestroyView()
        _albumsListBinding = null
    }

    override fun changeSelection(item: GalleryResource) {
        galleryPagerViewModel.updateSelection(item)
    }

    override fun clearSelections(items: List<GalleryResource>?) {
        galleryPagerViewModel.clearSelections(items)
    }

    /**
     * The camera request uses the normal result path, as a list holding only Uri.EMPTY.
     */
    override fun openCamera() {
        resultHandler?.handleGalleryResult(args.mode, listOf(Uri.EMPTY))
    }

    override fun isSelected(item: GalleryResource): Boolean {
        return galleryPagerViewModel.isSelected(item)
    }

    /**
     * Tab titles come from the adapter's media types by position; a tab gets empty text if no
     * adapter is attached.
     */
    private fun setupPageTabs() {
        binding.apply {
            TabLayoutMediator(
                galleryTabs,
                galleryViewPager
            ) { tab, position ->
                tab.text = pagerAdapter?.mediaTypes?.get(position)?.run { getTabName(this) }
                    ?: ""
            }.attach()
        }
    }

    private fun updateTitleMargin() {
        binding.galleryTitleView.updateLayoutParams<ViewGroup.MarginLayoutParams> {
            rightMargin = resources.getDimensionPixelSize(R.dimen.album_arrow_margin)
        }
    }

    /**
     * Any MediaType other than these three throws.
     */
    private fun getTabName(mediaType: MediaType) = when (mediaType) {
        MediaType.Image -> getString(R.string.gallery_tab_title_image)
        MediaType.Video -> getString(R.string.gallery_tab_title_video)
        MediaType.All -> getString(R.string.gallery_tab_title_all)
        else -> throw IllegalArgumentException("Unknown MediaType for Gallery")
    }

    /**
     * The media type is the first match: all videos, then all images, else MIX. For example, one
     * video and one image give MIX, while an empty list matches VIDEO because all() is true on
     * empty. hasSelection compares the count with minItems.
     */
    private fun updateSelection() {
        val selectedItemsList = galleryPagerViewModel.selectedItems
        val selectionSize = selectedItemsList.size
        val mediaType = when {
            selectedItemsList.all { it is VideoGalleryResource } -> GalleryMediaType.VIDEO
            selectedItemsList.all { it is ImageGalleryResource } -> GalleryMediaType.IMAGE
            else -> GalleryMediaType.MIX
        }
        val hasSelection = selectionSize >= args.minItems

        updateSelectionDescription(selectionSize, mediaType)
        updateNextButtonVisibility(hasSelection)
        switchBackIcon(hasSelection)
        updateSelectedItemsList(selectedItemsList)
    }

    private fun updateSelectionDescription(
        selectionSize: Int,
        mediaType: GalleryMediaType,
    ) {
        binding.apply {
            if (galleryPagerViewModel.isAutoCutSupported) {
                // With three items selected, the button shows the amount string filled with 3;
                // with none, it shows the plain label.
                if (selectionSize == 0) {
                    autocutNextButtonView.setText(R.string.gallery_next)
                } else {
                    autocutNextButtonView.text = getString(R.string.gallery_next_amount, selectionSize)
                }
            }
        }
    }

    /**
     * Activation only changes how the buttons look; the click handlers check minItems again on
     * their own.
     */
    private fun updateNextButtonVisibility(hasSelection: Boolean) {
        binding.apply {
            if (galleryPagerViewModel.isAutoCutSupported) {
                autocutNextButtonView.isActivated = hasSelection
                autocutButtonView.isActivated = hasSelection
            } else {
                galleryNextButtonView.isActivated = hasSelection
            }
        }
    }

    private fun switchBackIcon(hasSelection: Boolean) {
        binding.galleryBackView.isActivated = hasSelection
    }

    /**
     * Submits a fresh copy so the ListAdapter diffs against a new instance. The grow check is made
     * before submitting, because currentList changes once the diff commits.
     */
    private fun updateSelectedItemsList(selectedItemsList: List<GalleryResource>) {
        binding.apply {
            val rv =  if (galleryPagerViewModel.isAutoCutSupported) selectedItemsAutoCutRecyclerView
            else selectedItemsRecyclerView

            val newSubmitList = ArrayList(selectedItemsList)
            // scroll RV to end for new selected item
            val shouldScrollToEnd = selectedItemsList.size > selectedItemsAdapter.currentList.size

            // Going from 2 to 3 items scrolls to index 2 after the commit; removing an item never
            // scrolls.
            selectedItemsAdapter.submitList(newSubmitList) {
                if (shouldScrollToEnd) {
                    rv.scrollToPosition(newSubmitList.size - 1)
                }
            }

            // Without autocut, an empty selection shows the description text in place of the list.
            if (galleryPagerViewModel.isAutoCutSupported.not()) {
                if (selectedItemsList.isEmpty()) {
                    selectedItemsRecyclerView.visibility = View.INVISIBLE
                    gallerySelectionDescription.visibility = View.VISIBLE
                } else {
                    gallerySelectionDescription.visibility = View.INVISIBLE
                    selectedItemsRecyclerView.visibility = View.VISIBLE
                }
            }
        }
    }

    companion object {
        const val EXTRA_ARGUMENTS = "EXTRA_ARGUMENTS"
        const val TAG = "GalleryContainer"

        /**
         * Stores the args under EXTRA_ARGUMENTS, the key the lazy args property reads.
         */
        fun newInstance(args: GalleryPagerArgs): GalleryPagerFragment {
            val fragment = GalleryPagerFragment()
            val bundle = bundleOf(EXTRA_ARGUMENTS to args)
            fragment.arguments = bundle
            return fragment
        }
    }
}
