/*
 * Loads the media of one gallery page, keeps it as allGalleryResources and publishes the chosen
 * album's items through galleryResources. loadMediaFromGallery reads on the IO dispatcher, carries
 * earlier validation results over by Uri and then starts validateResources. validateResources
 * checks unchecked items on validationDispatcher chunk by chunk and republishes the list after
 * each item. Both jobs are cancelled and replaced when started again, so only the newest load or
 * validation pass publishes.
 */
package com.fenriro.sdk.gallery.ui

import android.content.Context
import android.util.Size
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.domain.VibrationManager
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.CameraGalleryResource
import com.fenriro.sdk.gallery.data.GalleryConfig
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The items of one gallery page: the media of the page's type in the chosen album, each checked
 * by the validator of its kind as it comes into sight.
 */
class GalleryViewModel(
    private val context: Context,
    private val galleryMediaLoader: GalleryMediaLoader,
    private val validationDispatcher: CoroutineDispatcher,
    private val imageValidator: MediaDataGalleryValidator,
    private val videoValidator: MediaDataGalleryValidator,
    private val previewHandler: PreviewHandler,
    private val galleryConfig: GalleryConfig,
    private val vibrationManager: VibrationManager,
) : ViewModel() {

    sealed class GalleryResult {
        /**
         * isAlbumChanged tells the page that the list belongs to another album than the one shown
         * before; updates from validation always send false.
         */
        data class Content(val isAlbumChanged: Boolean, val picturesList: List<GalleryResource>) : GalleryResult()

        object Empty : GalleryResult()
    }

    private var loadingJob: Job? = null
    private var validationJob: Job? = null
    private var sizeOfValidationChunk = DEFAULT_VALIDATION_CHUNK
    private var lastMediaList: List<GalleryResource>? = null
    private var recentAlbum: Album? = null

    /**
     * Every item of the page's type, of all albums.
     */
    var allGalleryResources: List<GalleryResource> = emptyList()
        private set

    /**
     * Items of the last load that the device no longer has.
     */
    var removedGalleryResources: List<GalleryResource> = emptyList()
        private set

    private val _galleryResources = MutableLiveData<GalleryResult>()
    val galleryResources: LiveData<GalleryResult> = _galleryResources

    val isPreviewInProgress: Boolean
        get() = previewHandler.isPreviewInProgress

    fun startPreview() = previewHandler.startPreview()

    fun vibrate() = vibrationManager.vibrate(context)

    fun getMediaSize(resource: GalleryResource) = Size(resource.width, resource.height)

    fun setSizeOfValidationChunk(size: Int) {
        sizeOfValidationChunk = size
    }

    /**
     * Loads the page's media; only a change of the media or of the album is published. The camera
     * item leads the parent album of a video page when the config asks for it.
     */
    fun loadMediaFromGallery(mode: OpenGalleryMode, galleryMediaType: GalleryMediaType, album: Album) {
        // Cancelling the previous load keeps a slower earlier read from publishing over a newer
        // album choice.
        loadingJob?.cancel()
        loadingJob = viewModelScope.launch {
            val loaded = withContext(Dispatchers.IO) {
                galleryMediaType.mediaTypes.flatMap { type ->
                    when (type) {
                        MediaType.Video -> galleryMediaLoader.loadGalleryVideos()
                        MediaType.Image -> galleryMediaLoader.loadGalleryImages()
                        // All adds nothing by itself; a page reads media only through its Video
                        // and Image entries.
                        MediaType.All -> emptyList()
                    }
                }
            }
            // Nothing is published when neither the media nor the album changed, so a repeated
            // call leaves the shown list and any running validation alone.
            if (loaded == lastMediaList && recentAlbum == album) return@launch
            lastMediaList = loaded
            val known = allGalleryResources.associateBy { it.sourceUri }
            val loadedUris = loaded.map { it.sourceUri }.toSet()
            // Example: A and B were loaded before and A and C now, so removedGalleryResources
            // becomes [B].
            removedGalleryResources = allGalleryResources.filter { it.sourceUri !in loadedUris }
            // Items already checked keep their result.
            allGalleryResources = loaded.map { item -> known[item.sourceUri]?.takeIf { it.validationResult != null } ?: item }
            // A non-parent album is matched by title against each item's folder name.
            val inAlbum = if (album.isParent) allGalleryResources else allGalleryResources.filter { it.album == album.title }
            val withCamera = galleryConfig.supportsCameraSource && album.isParent && MediaType.Video in galleryMediaType.mediaTypes
            val items = if (withCamera) listOf(CameraGalleryResource()) + inAlbum else inAlbum
            _galleryResources.value = if (items.isEmpty()) {
                GalleryResult.Empty
            } else {
                // isAlbumChanged is read before recentAlbum is updated on the next line; swapping
                // the two would always report false.
                GalleryResult.Content(isAlbumChanged = recentAlbum != album, picturesList = items)
            }
            recentAlbum = album
            // Validation restarts from the first chunk of unchecked items of the new list.
            validateResources(null)
        }
    }

    /**
     * Checks the unchecked items of [range] (the items in sight), or the first chunk of unchecked
     * items; each pass goes on with the next chunk when done, till none is left unchecked.
     */
    fun validateResources(range: IntRange?) {
        validationJob?.cancel()
        validationJob = viewModelScope.launch {
            val resources = currentResources()
            // A range that reaches past the end of the list is ignored. Example: with 10 items and
            // range 5..12, 10 > 12 is false, so the first unchecked chunk (16 items by default) is
            // checked instead.
            val portion = if (range != null && resources.size > range.last) {
                resources.slice(range).filter { it.validationResult == null }
            } else {
                resources.filter { it.validationResult == null }.take(sizeOfValidationChunk)
            }
            portion.forEach { resource ->
                val validated = withContext(validationDispatcher) { resource.validated() }
                // Each result replaces its item by Uri in both the full list and the shown list,
                // so every other item, the camera item included, stays in place.
                allGalleryResources = allGalleryResources.map { if (it.sourceUri == validated.sourceUri) validated else it }
                _galleryResources.value = GalleryResult.Content(
                    isAlbumChanged = false,
                    picturesList = currentResources().map { if (it.sourceUri == validated.sourceUri) validated else it }
                )
            }
        }
        // Only a pass that ends normally starts the next one. A cancelled pass completes with a
        // CancellationException, which leaves the newer call in charge.
        validationJob?.invokeOnCompletion { cause ->
            if (cause == null && currentResources().any { it.validationResult == null }) validateResources(null)
        }
    }

    /**
     * Any other kind of item comes back unchanged, with no validation result.
     */
    private fun GalleryResource.validated(): GalleryResource = when (this) {
        is VideoGalleryResource -> copy(validationResult = videoValidator.getValidationResult(sourceUri))
        is ImageGalleryResource -> copy(validationResult = imageValidator.getValidationResult(sourceUri))
        else -> this
    }

    /**
     * Before the first Content, or after Empty, this is empty, so a validation pass has nothing to
     * check.
     */
    private fun currentResources(): List<GalleryResource> =
        (_galleryResources.value as? GalleryResult.Content)?.picturesList.orEmpty()

    private companion object {
        const val DEFAULT_VALIDATION_CHUNK = 16
    }
}
