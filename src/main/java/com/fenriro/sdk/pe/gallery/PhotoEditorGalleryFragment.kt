/*
 * Shows device images in a three-column grid with an album picker, and passes taps on images that
 * passed validation to the hosting activity. The view model publishes the selected album, the
 * album list and the grid content as LiveData, observed against the view lifecycle. A new album
 * selection updates the title and triggers an image load. Validation is requested only for the
 * items visible when scrolling stops or settles. Media loading starts in onResume, and only once
 * the activity reports that permissions are granted.
 */
package com.fenriro.sdk.pe.gallery

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.gallery.R
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.pe.PhotoCreationActivity
import com.fenriro.sdk.pe.databinding.FragmentGalleryPeBinding
import com.fenriro.sdk.pe.utils.PhotoEditorGlideImageLoader

internal class PhotoEditorGalleryFragment : Fragment() {

    private var _binding: FragmentGalleryPeBinding? = null
    /**
     * Throws if read outside the span between onCreateView and onDestroyView, when _binding is
     * null.
     */
    private val binding get() = _binding!!

    /**
     * Created on first use and held by the fragment. Taps on images whose validationResult is
     * anything other than VALID_FILE are ignored, so images not yet validated do nothing.
     */
    private val galleryAdapter: GalleryAdapter by lazy {
        GalleryAdapter(
            imageLoader = PhotoEditorGlideImageLoader(fragment = this),
            clickCallback = {
                if (it.validationResult == MediaValidationResultType.VALID_FILE) {
                    galleryListener.onImageChosen(it)
                }
            }
        )
    }

    /**
     * An album can only be clicked while the list is open, so the toggle after updating the
     * selection closes it.
     */
    private val albumsListAdapter: AlbumsListAdapter by lazy {
        AlbumsListAdapter(
            imageLoader = PhotoEditorGlideImageLoader(fragment = this),
            onAlbumClickedCallback = {
                photoEditorGalleryViewModel.setAlbumSelected(it)
                toggleAlbums()
            }
        )
    }

    private val galleryScrollListener: RecyclerView.OnScrollListener by lazy(LazyThreadSafetyMode.NONE) {
        object : RecyclerView.OnScrollListener() {
            /**
             * Starts as DRAGGING so that the first IDLE or SETTLING callback counts as a change.
             * Repeated callbacks with the same state are skipped.
             */
            var state = RecyclerView.SCROLL_STATE_DRAGGING

            // Validates the visible items once scrolling stops or settles
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState != state) {
                    state = newState
                    if (newState == RecyclerView.SCROLL_STATE_IDLE || newState == RecyclerView.SCROLL_STATE_SETTLING) {
                        // The cast relies on the GridLayoutManager set in onViewCreated.
                        val visibleRange = with(recyclerView.layoutManager as GridLayoutManager) {
                            findFirstVisibleItemPosition()..findLastVisibleItemPosition()
                        }
                        // Both positions are -1 when nothing is visible, for example with an empty
                        // list, and no validation is requested then.
                        if (visibleRange.first != -1 && visibleRange.last != -1) {
                            photoEditorGalleryViewModel.validateResources(visibleRange)
                        }
                    }
                }
            }
        }
    }

    private val photoEditorGalleryViewModel: PhotoEditorGalleryViewModel by viewModels(factoryProducer = {
        requireActivity().application.let { app ->
            PhotoEditorGalleryViewModelFactory(
                galleryMediaLoader = GalleryMediaLoaderProvider.getInstance(app),
                imageValidator = GalleryMediaLoaderProvider.provideImageValidator(app),
                mediaDataGalleryValidationWrapper = GalleryMediaLoaderProvider.provideMediaDataGalleryValidationWrapper(app),
                app = app
            )
        }
    })

    /**
     * Set in onAttach, before any view or click exists.
     */
    private lateinit var galleryListener: GalleryListener

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentGalleryPeBinding.inflate(inflater, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        with(binding) {
            galleryRecyclerView.run {
                layoutManager = GridLayoutManager(context, 3)
                adapter = galleryAdapter
                addOnScrollListener(galleryScrollListener)
            }
            albumsRecyclerView.adapter = albumsListAdapter
            currentAlbum.setOnClickListener { toggleAlbums() }
            albumsButton.setOnClickListener { toggleAlbums() }
            backButton.setOnClickListener { activity?.finish() }
        }

        photoEditorGalleryViewModel.run {
            // Each emission, including the one replayed when the view is recreated, resets the
            // title and reloads that album's images.
            selectedAlbum.observe(viewLifecycleOwner) { album ->
                with(binding) {
                    currentAlbum.text = album.title
                }
                loadImagesFromGallery(album)
            }
            albumsList.observe(viewLifecycleOwner) { listOfAlbums ->
                albumsListAdapter.submitList(listOfAlbums)
            }
            galleryResources.observe(viewLifecycleOwner) { galleryResult ->
                when (galleryResult) {
                    is PhotoEditorGalleryViewModel.GalleryResult.Content -> {
                        binding.emptyGallery.visibility = View.INVISIBLE
                        binding.galleryRecyclerView.visibility = View.VISIBLE
                        onGalleryResourcesReady(galleryResult.isAlbumChanged, galleryResult.picturesList)
                    }
                    PhotoEditorGalleryViewModel.GalleryResult.Empty -> {
                        binding.galleryRecyclerView.visibility = View.INVISIBLE
                        binding.emptyGallery.visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException unless the host is a PhotoCreationActivity, which must also
        // implement GalleryListener.
        galleryListener = (activity as PhotoCreationActivity)
    }

    private fun onGalleryResourcesReady(isAlbumChanged: Boolean, galleryResources: List<ImageGalleryResource>) {
        with(binding) {
            // The scroll to the top runs in the commit callback, after the new list has been
            // applied. It happens only when the album changed, so a refresh of the same album
            // keeps the scroll position.
            galleryAdapter.submitList(galleryResources) {
                if (isAlbumChanged) {
                    (galleryRecyclerView.layoutManager as? GridLayoutManager)?.scrollToPositionWithOffset(0, 0)
                }
            }
            galleryRecyclerView.visibility = View.VISIBLE
        }
    }

    private fun toggleAlbums() {
        with(binding) {
            // Flips the button state, and the list's visibility follows it. For example, a
            // selected button shows the list, and the next tap hides it with GONE.
            albumsButton.isSelected = !albumsButton.isSelected
            albumsRecyclerView.visibility = if (albumsButton.isSelected) View.VISIBLE else View.GONE

            // Albums are prepared each time the list opens, not when it closes.
            if (albumsRecyclerView.visibility == View.VISIBLE) {
                photoEditorGalleryViewModel.prepareAlbums()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        requireActivity().run {
            // Runs on every resume, so media is reloaded after returning from elsewhere, for
            // instance once permissions have been granted.
            if ((this as PhotoCreationActivity).checkPermissionsGranted()) {
                photoEditorGalleryViewModel.prepareMediaData(allMediaAlbumTitle)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The adapters live as long as the fragment, longer than the view. Clearing them stops the
        // adapters from keeping the destroyed RecyclerViews reachable.
        binding.galleryRecyclerView.adapter = null
        binding.albumsRecyclerView.adapter = null
        _binding = null
    }

    /**
     * Localized title for the album that covers all media, passed to prepareMediaData.
     */
    private val allMediaAlbumTitle
        get() = resources.getString(R.string.gallery_album_all_media)

    /**
     * Implemented by the host activity and reached through the cast in onAttach.
     */
    interface GalleryListener {
        fun onImageChosen(image: ImageGalleryResource)
    }
}
