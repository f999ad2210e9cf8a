/*
 * Holds the sticker list, a load state and the picked sticker as LiveData for
 * EditorStickersDialog. search resets paging and calls loadNextPage. loadNextPage fetches one page
 * at an offset equal to the count already loaded and appends it; totalCount and the running job
 * block duplicate or needless requests. pick downloads a sticker's GIF into the cache directory,
 * reads its size from the header and publishes the creation params.
 */
package com.fenriro.sdk.veui.ui.sticker

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.fenriro.sdk.core.CoroutineDispatcherProvider
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.veui.data.StickerLoader
import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.StickerGifDTO
import com.fenriro.sdk.veui.domain.StickerEffectCreationParams
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Pages through the GIF service's trending stickers, or those matching the query, and loads the
 * one picked so it can be placed on the video.
 */
class EditorStickersViewModel(
    private val giphyApiService: GiphyApiService,
    private val stickerLoader: StickerLoader,
    private val gifPickerConfigurations: GifPickerConfigurations,
    private val cacheDir: File
) : ViewModel() {

    companion object {
        private const val TAG = "EditorStickersVM"
    }

    enum class State { LOADING, LOADED, EMPTY, NO_CONNECTION }

    private val _stickers = MutableLiveData<List<StickerGifDTO>>(emptyList())
    val stickers: LiveData<List<StickerGifDTO>> = _stickers

    /**
     * Starts at LOADING, so the grid is visible before the first page arrives.
     */
    private val _state = MutableLiveData(State.LOADING)
    val state: LiveData<State> = _state

    /**
     * Has no value until a pick succeeds.
     */
    private val _picked = MutableLiveData<StickerEffectCreationParams?>()
    val picked: LiveData<StickerEffectCreationParams?> = _picked

    val columnCount: Int
        get() = gifPickerConfigurations.columnCount

    private var query = ""
    /**
     * MAX_VALUE means the total is unknown and lets the first page load. Each response then sets
     * it.
     */
    private var totalCount = Int.MAX_VALUE
    private var loadJob: Job? = null

    /** Starts over with the stickers matching query (the trending ones when it is blank). */
    fun search(query: String) {
        this.query = query.trim()
        totalCount = Int.MAX_VALUE
        // A cancelled request ends in CancellationException at withContext, which neither catch
        // handles. So a stale page never overwrites the new list.
        loadJob?.cancel()
        // Emptied before loading so the next page starts at offset 0.
        _stickers.value = emptyList()
        loadNextPage()
    }

    /** Appends the next page, unless one is loading or all are loaded. */
    fun loadNextPage() {
        val loaded = _stickers.value.orEmpty()
        if (loadJob?.isActive == true || loaded.size >= totalCount) return
        _state.value = State.LOADING
        // The query and loaded are snapshots, so the request and the append stay consistent even
        // if search runs meanwhile.
        val query = query
        loadJob = viewModelScope.launch {
            try {
                val limit = gifPickerConfigurations.pageSize
                val response = withContext(CoroutineDispatcherProvider.IO) {
                    if (query.isEmpty()) {
                        // The offset is the loaded count. With 50 loaded and a page size of 25,
                        // this asks for items 50 to 74.
                        giphyApiService.trending(loaded.size, limit)
                    } else {
                        giphyApiService.search(query, loaded.size, limit)
                    }
                }
                // Without pagination, the total becomes the count after this page. For a first
                // page of 25 that is 0 + 25 = 25, so the next call returns at once.
                totalCount = response.pagination?.totalCount ?: (loaded.size + response.data.size)
                // An empty page ends paging even if the reported total is larger.
                if (response.data.isEmpty()) totalCount = loaded.size
                val all = loaded + response.data
                _stickers.value = all
                _state.value = if (all.isEmpty()) State.EMPTY else State.LOADED
            } catch (e: java.io.IOException) {
                SdkLogger.debug(TAG, "Cannot load stickers: $e")
                // Loaded pages and totalCount are kept, so a later search can load again.
                _state.value = State.NO_CONNECTION
            } catch (e: retrofit2.HttpException) {
                SdkLogger.debug(TAG, "Cannot load stickers: $e")
                _state.value = State.NO_CONNECTION
            }
        }
    }

    /** Loads the picked sticker's GIF and hands it on through [picked]. */
    fun pick(sticker: StickerGifDTO) {
        // Prefers the preview rendition. With neither URL the tap is ignored.
        val url = sticker.images.preview?.url ?: sticker.images.original?.url ?: return
        viewModelScope.launch {
            try {
                val bytes = withContext(CoroutineDispatcherProvider.IO) {
                    // Cached per sticker id under cacheDir. stickerLoader is given the file and
                    // URL before the bytes are read.
                    val file = File(cacheDir, "stickers/${sticker.id}.gif")
                    stickerLoader.loadStickerFile(file, url)
                    file.readBytes()
                }
                // A GIF's logical screen size follows its 6-byte signature, little-endian.
                val header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
                _picked.value = StickerEffectCreationParams(
                    id = sticker.id,
                    title = sticker.title,
                    stickerBuffer = ByteBuffer.allocateDirect(bytes.size).put(bytes).apply { flip() },
                    width = if (bytes.size >= 10) header.getShort(6).toInt() and 0xFFFF else 0,
                    height = if (bytes.size >= 10) header.getShort(8).toInt() and 0xFFFF else 0,
                    hiResUrl = sticker.images.original?.url ?: url
                )
            } catch (e: java.io.IOException) {
                SdkLogger.debug(TAG, "Cannot load sticker ${sticker.id}: $e")
                // A failed download shows the no-connection view and publishes nothing.
                _state.value = State.NO_CONNECTION
            }
        }
    }
}
