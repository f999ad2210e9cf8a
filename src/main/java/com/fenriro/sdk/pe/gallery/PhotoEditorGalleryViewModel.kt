/*
 * Loads albums and gallery images off the main thread, filters the images by the selected album
 * and publishes them as LiveData, then validates them in small passes and writes each validated
 * item back into what is shown. prepareMediaData fills loadedAlbums and picks a default album.
 * loadImagesFromGallery rebuilds allGalleryResources, publishes the filtered list through
 * filterResourcesByAlbum and only then calls validateResources, which reads that published list
 * back. Validated copies are applied on the main thread to both allGalleryResources and the
 * current Content. prepareAlbums validates the albums separately and publishes albumsList.
 */
package com.fenriro.sdk.pe.gallery

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.ImageGalleryResource
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PhotoEditorGalleryViewModel(
    private val galleryMediaLoader: GalleryMediaLoader,
    private val imageValidator: MediaDataGalleryValidator,
    private val mediaDataGalleryValidationWrapper: MediaDataGalleryValidationWrapper,
    app: Application,
) :
    AndroidViewModel(app) {
    /**
     * Content is published only for a non-empty filtered list, otherwise Empty. isAlbumChanged is
     * true when the album differs from recentAlbum at publish time, and always false for updates
     * made after validation.
     */
    sealed class GalleryResult {
        data class Content(
            val isAlbumChanged: Boolean,
            val picturesList: List<ImageGalleryResource>
        ) : GalleryResult()

        object Empty : GalleryResult()
    }

    /**
     * Each job is cancelled before it is replaced, so at most one load and one validation pass are
     * active.
     */
    private var gettingResourcesJob: Job? = null
    /**
     * Caps how many unvalidated items a pass without a range takes.
     */
    private var sizeOfValidationChunk = SIZE_OF_DEFAULT_VALIDATION_CHUNK
    private var validateResourcesJob: Job? = null


    /**
     * Images from every album. Validated copies replace entries that have the same sourceUri.
     */
    var allGalleryResources: MutableList<ImageGalleryResource> = mutableListOf()

    /**
     * Compared with the next load so an unchanged list for the same album is not published again.
     */
    var lastMediaList: List<ImageGalleryResource>? = null
    /**
     * Album of the last publish, used for the skip check and for isAlbumChanged.
     */
    private var recentAlbum: Album? = null
    private val loadedAlbums: MutableList<Album> = ArrayList()
    private val _selectedAlbum = MutableLiveData<Album>()
    val selectedAlbum: LiveData<Album> = _selectedAlbum

    private val _galleryResources = MutableLiveData<GalleryResult>()
    val galleryResources: LiveData<GalleryResult> = _galleryResources

    private val _albumsList = MutableLiveData<List<Album>>(emptyList())
    val albumsList: LiveData<List<Album>> = _albumsList

    fun prepareMediaData(parentAlbumTitle: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val loadedAlbums =
                galleryMediaLoader.loadAlbums(parentAlbumTitle, MediaType.values().toList())
                    .sortedByDescending { album -> album.itemsCount }
            withContext(Dispatchers.Main) {
                this@PhotoEditorGalleryViewModel.loadedAlbums.replaceWith(loadedAlbums)
                // Keeps an existing selection. first() throws if the loader returns no albums.
                _selectedAlbum.value = _selectedAlbum.value ?: loadedAlbums.first()
            }
        }
    }

    fun loadImagesFromGallery(selectedAlbum: Album) {
        System.currentTimeMillis()
        gettingResourcesJob?.cancel()
        gettingResourcesJob = viewModelScope.launch {
            val loadedList = withContext(Dispatchers.IO) {
                galleryMediaLoader.loadGalleryImages()
            }
            // Uses list equality, so a reload that returns equal items in the same order for the
            // same album does nothing.
            if (loadedList != lastMediaList || recentAlbum != selectedAlbum) {
                lastMediaList = loadedList
                // remove items from allGalleryResources
                val loadedSourceUris = loadedList.map { it.sourceUri }.toSet()
                val removedResources =
                    allGalleryResources.filter { it.sourceUri !in loadedSourceUris } // no longer in the gallery
                // Example: previous [A', B'], loaded [A, C] gives removed [B'] and the result [A,
                // C], in loaded order and without duplicates.
                allGalleryResources =
                    (loadedList.toSet() - removedResources.toSet()).toMutableList()
                filterResourcesByAlbum(selectedAlbum)
                // Must follow filterResourcesByAlbum, because validation reads the list it just
                // published.
                validateResources(null)
                recentAlbum = selectedAlbum
            }
        }
    }


    private fun filterResourcesByAlbum(selectedAlbum: Album) {
        val filteredList = mutableListOf<ImageGalleryResource>()
        // A parent album shows every image. Other albums match images by title.
        if (selectedAlbum.isParent) {
            filteredList.addAll(allGalleryResources)
        } else {
            filteredList.addAll(allGalleryResources.filter { it.album == selectedAlbum.title })
        }
        if (filteredList.isEmpty()) {
            _galleryResources.value = GalleryResult.Empty
        } else {
            _galleryResources.value = GalleryResult.Content(
                isAlbumChanged = recentAlbum != selectedAlbum,
                picturesList = filteredList
            )
        }
    }


    fun validateResources(range: IntRange?) {
        validateResourcesJob?.cancel()
        validateResourcesJob = viewModelScope.launch(Dispatchers.Default) {
            val resources = getCurrentResources()
            // The range is used only when its last index fits. For example, range 0..9 over 8
            // items falls back to the first chunk of unvalidated items.
            val observablePortion = if (range != null && resources.size > range.last) {
                resources.slice(range)
                    .filter { it.validationResult == null } // filter out the already validated
            } else {
                resources
                    .asSequence()
                    .filter { it.validationResult == null } // filter out the already validated
                    .take(sizeOfValidationChunk) // do not validate all items
                    .toList()
            }
            // Nothing is left to validate, so no follow-up work starts.
            if (observablePortion.isEmpty()) return@launch
            // Runs as a child, so the outer job completes only after validation ends, and
            // cancelling it also stops this work.
            launch {
                observablePortion.validate()
            }
        }
        // after the current validation chunk has completed we start the next one
        if (range != null) {
            // Only a normal completion chains a pass with no range. Cancellation passes a non-null
            // cause, so no chain starts.
            validateResourcesJob?.invokeOnCompletion { cause ->
                if (cause == null) validateResources(null)
            }
        }
    }

    fun prepareAlbums() {
        viewModelScope.launch {
            // Snapshot, so later changes to loadedAlbums during the IO work can be detected.
            val currentAlbums = loadedAlbums.toList()
            val preparedAlbums = withContext(Dispatchers.IO) {
                currentAlbums.map { album ->
                    if (album.validationResult == null) {
                        album.copy(validationResult = mediaDataGalleryValidationWrapper.validate(album.sourceUri))
                    } else album
                }
            }
            // Writes back only if loadedAlbums did not change meanwhile and validation actually
            // produced new values.
            if (loadedAlbums == currentAlbums && loadedAlbums != preparedAlbums) loadedAlbums.replaceWith(preparedAlbums)
            _albumsList.value = preparedAlbums
        }
    }

    fun setAlbumSelected(selectedAlbum: Album) {
        _selectedAlbum.value = selectedAlbum
    }

    /**
     * Items are validated one at a time off the main thread. Each result is applied on Main, so
     * list mutations and LiveData updates stay on one thread.
     */
    private suspend fun List<ImageGalleryResource>.validate() {
        forEach { resource ->
            val validationResult = imageValidator.getValidationResult(resource.sourceUri)
            val validated = resource.copy(validationResult = validationResult)
            withContext(Dispatchers.Main) {
                updateInGlobalList(validated)
                updateAfterValidation(validated)
            }
        }
    }

    private fun updateInGlobalList(newItem: ImageGalleryResource) {
        // An item already dropped by a reload is not found and is ignored.
        val idx = allGalleryResources.indexOfFirst { item -> item.sourceUri == newItem.sourceUri }
        if (idx >= 0) allGalleryResources[idx] = newItem
    }

    private fun updateAfterValidation(result: ImageGalleryResource) {
        // If the current state is Empty, this publishes Content with an empty list.
        val updatedList = getCurrentResources().map { originResult ->
            if (originResult.sourceUri == result.sourceUri) result
            else originResult
        }
        _galleryResources.value = GalleryResult.Content(
            isAlbumChanged = false,
            picturesList = updatedList
        )
    }

    /**
     * Returns an empty list when the state is Empty or not yet set.
     */
    private fun getCurrentResources(): List<ImageGalleryResource> {
        val currentState = _galleryResources.value
        return if (currentState is GalleryResult.Content) {
            currentState.picturesList
        } else emptyList()
    }

    companion object {
        private const val SIZE_OF_DEFAULT_VALIDATION_CHUNK = 16
    }
}
