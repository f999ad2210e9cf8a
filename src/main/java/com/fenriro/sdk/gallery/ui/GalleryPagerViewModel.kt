package com.fenriro.sdk.gallery.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.data.MediaDataGalleryValidationWrapper
import com.fenriro.sdk.core.data.autocut.FeatureDurationConfigProvider
import com.fenriro.sdk.core.domain.OpenGalleryMode
import com.fenriro.sdk.core.ext.replaceWith
import com.fenriro.sdk.core.media.MediaType
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.gallery.data.Album
import com.fenriro.sdk.gallery.data.GalleryResource
import com.fenriro.sdk.gallery.data.VideoGalleryResource
import com.fenriro.sdk.gallery.domain.GalleryMediaLoader
import com.fenriro.sdk.gallery.ui.preview.PreviewHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The state the gallery pages share: albums, the chosen album and the selection, in the order
 * the items were chosen, at most maxItems long.
 */
class GalleryPagerViewModel(
    private val galleryMediaLoader: GalleryMediaLoader,
    private val mediaDataGalleryValidationWrapper: MediaDataGalleryValidationWrapper,
    private val previewHandler: PreviewHandler,
    private val featureDurationConfigProvider: FeatureDurationConfigProvider,
    private val isAutoCutConfigured: Boolean,
) : ViewModel() {

    private var maxItems = Int.MAX_VALUE
    private val selected = mutableListOf<GalleryResource>()
    private var savedSelection: List<GalleryResource>? = null
    private val loadedAlbums = mutableListOf<Album>()

    var isAutoCutSupported = false
        private set

    val isPreviewInProgress: Boolean
        get() = previewHandler.isPreviewInProgress

    val selectedItems: List<GalleryResource>
        get() = selected.toList()

    val maxVideoDurationInSeconds: Int
        get() = featureDurationConfigProvider.autoCutMaxVideoDurationSec

    private val _albumsList = MutableLiveData<List<Album>>(emptyList())
    val albumsList: LiveData<List<Album>> = _albumsList

    private val _selectedAlbum = MutableLiveData<Album>()
    val selectedAlbum: LiveData<Album> = _selectedAlbum

    private val _selectionsData = MutableLiveData<List<SelectedGalleryResource>>(emptyList())
    val selectionsData: LiveData<List<SelectedGalleryResource>> = _selectionsData

    /**
     * The limit that a choice went past; shown once.
     */
    private val _selectionErrorData = MutableLiveData<Event<Int>?>()
    val selectionErrorData: LiveData<Event<Int>?> = _selectionErrorData

    /**
     * AutoCut is offered for a new video (normal mode) of the V1 editor, when it is configured.
     */
    fun initArgs(mode: OpenGalleryMode, maxItems: Int, supportsEditorV2: Boolean) {
        this.maxItems = maxItems
        isAutoCutSupported = isAutoCutConfigured && mode == OpenGalleryMode.NORMAL && !supportsEditorV2
    }

    fun prepareMediaData(parentAlbumTitle: String) {
        viewModelScope.launch(Dispatchers.IO) {
            val albums = galleryMediaLoader.loadAlbums(parentAlbumTitle, MediaType.values().toList())
            withContext(Dispatchers.Main) {
                loadedAlbums.replaceWith(albums)
                // The chosen album stays (re-sent, so the pages reload); the parent album first.
                _selectedAlbum.value = albums.firstOrNull { it.title == _selectedAlbum.value?.title } ?: albums.first()
            }
        }
    }

    /**
     * Validates each album's cover once and shows the list.
     */
    fun prepareAlbums() {
        val albums = loadedAlbums.toList()
        viewModelScope.launch(Dispatchers.IO) {
            val prepared = albums.map { album ->
                album.validationResult?.let { album }
                    ?: album.copy(validationResult = mediaDataGalleryValidationWrapper.validate(album.sourceUri))
            }
            withContext(Dispatchers.Main) {
                loadedAlbums.replaceWith(prepared)
                _albumsList.value = prepared
            }
        }
    }

    fun setAlbumSelected(album: Album) {
        _selectedAlbum.value = album
    }

    /**
     * A chosen item is let go; another is added unless maxItems are chosen, which reports the
     * limit instead.
     */
    fun updateSelection(item: GalleryResource) {
        when {
            selected.remove(item) -> Unit
            selected.size >= maxItems -> {
                _selectionErrorData.value = Event(maxItems)
                return
            }
            else -> selected.add(item)
        }
        publishSelection()
    }

    /**
     * Lets go of [items], or of all when null.
     */
    fun clearSelections(items: List<GalleryResource>?) {
        if (items == null) selected.clear() else selected.removeAll(items)
        publishSelection()
    }

    fun clearSelectedItems() {
        savedSelection = null
        clearSelections(null)
    }

    fun isSelected(item: GalleryResource): Boolean = item in selected

    fun saveSelectedItems() {
        savedSelection = selected.toList()
    }

    fun restoreSelectedItems() {
        savedSelection?.let { selected.replaceWith(it) }
        savedSelection = null
        publishSelection()
    }

    /**
     * AutoCut takes no video longer than maxVideoDurationInSeconds.
     */
    fun autoCutValidateDuration(): Boolean = selected.filterIsInstance<VideoGalleryResource>()
        .all { it.durationMs <= maxVideoDurationInSeconds * 1000L }

    private fun publishSelection() {
        _selectionsData.value = selected.mapIndexed { index, item -> SelectedGalleryResource(item, index + 1) }
    }
}
