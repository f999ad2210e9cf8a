/*
 * Sets the contract that each music source meets for the audio browser. Every load returns a
 * Result: Data with a Content page or a category list, or Failure with the cause, so a failure
 * travels as a value. A Content page carries nextPage as the cursor for the next call. Subclasses
 * can answer an empty source with getEmptyContent or getEmptyContentCategories.
 * TrackLoadingException pairs each failure kind with the string and icon the V1 browser shows, and
 * sdkDownloadManager fetches a chosen track to a local file.
 */
package com.fenriro.sdk.audiobrowser.data

import android.net.Uri
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.musiclibrary.PageParams

/** Outcome of a repository call. */
sealed class Result<out T> {
    data class Data<out T>(val data: T) : Result<T>()
    data class Failure(val exception: Throwable) : Result<Nothing>()
}

/** A page cursor: page [index] of [size] items. */
data class PaginationParams(val index: Int, val size: Int)

/** The next page a music library response names, as the browser's cursor. */
fun PageParams?.toPagination(): PaginationParams? = this?.let { PaginationParams(it.pageNumber, it.size) }

/** One load of a source: its track lists, category lists and the next page, if any. */
data class Content(
    val trendingTracks: List<AudioSource>,
    val allTracks: List<AudioSource>,
    val playlists: List<AudioContentCategory>,
    val genres: List<AudioContentCategory>,
    val moods: List<AudioContentCategory>,
    val artists: List<AudioContentCategory>,
    val nextPage: PaginationParams?,
    val collections: List<AudioContentCategory> = emptyList(),
)

/** Fetches a remote track to a local file. */
interface SdkDownloadManager {
    /**
     * Data holds the Uri of the local file; a fetch that does not succeed comes back as Failure.
     */
    suspend fun download(remoteUri: Uri, fileName: String): Result<Uri>
    /**
     * Does nothing unless an implementation overrides it.
     */
    fun cancel() {}
}

/** Why a track list or track could not be had, with the message and icon the V1 browser shows. */
sealed class TrackLoadingException(
    message: String?,
    @StringRes val messageResId: Int,
    @DrawableRes val iconResId: Int = R.drawable.ic_music_error_loading,
) : Exception(message) {
    /**
     * Uses the default loading-error icon; the two not-found kinds below switch to the empty-list
     * icon.
     */
    class ConnectionError : TrackLoadingException("No connection", R.string.audio_browser_connection_error_title)
    class TracksNotFound : TrackLoadingException("Tracks not found", R.string.audio_browser_error_tracks_not_found, R.drawable.ic_music_error_empty_list)
    class CategoriesNotFound : TrackLoadingException("Categories not found", R.string.audio_browser_error_categories_not_found, R.drawable.ic_music_error_empty_list)
    /**
     * ClientError and Unknown take an optional message, which becomes the exception message; the
     * text the browser shows comes from a fixed string resource.
     */
    class ClientError(message: String? = null) : TrackLoadingException(message, R.string.audio_browser_error_unknown_client)
    class Unknown(message: String? = null) : TrackLoadingException(message, R.string.audio_browser_error_unknown_server)
}

/** One music source: lists, categories, search and favourites, and its downloader. */
abstract class AudioSourceRepository(val sdkDownloadManager: SdkDownloadManager) {

    /**
     * This loader takes a full cursor; the loaders below take only a page number.
     */
    abstract suspend fun loadMainContent(pageParams: PaginationParams): Result<Content>
    abstract suspend fun loadTrendingTracks(pageParams: PaginationParams): Result<Content>
    abstract suspend fun searchTracks(query: String, pageNumber: Int): Result<Content>
    abstract suspend fun getPlaylists(count: Int): Result<List<AudioContentCategory>>
    abstract suspend fun loadTags(category: String): Result<List<AudioContentCategory>>
    /**
     * loadTracksByCategory is overloaded further down with a category object and a tag; the two
     * differ only in parameter types.
     */
    abstract suspend fun loadTracksByCategory(playlistId: String, pageNumber: Int): Result<Content>
    abstract suspend fun loadTracksByTag(category: String, tag: String, pageNumber: Int): Result<Content>
    abstract suspend fun loadAllTracks(pageNumber: Int): Result<Content>
    abstract suspend fun loadCollections(): Result<List<AudioContentCategory>>
    abstract suspend fun loadGenres(): Result<List<AudioContentCategory>>
    abstract suspend fun loadArtists(): Result<List<AudioContentCategory>>
    abstract suspend fun loadCategoriesByType(type: String): Result<List<AudioContentCategory>>
    abstract suspend fun loadTracks(category: AudioContentCategory, pageNumber: Int): Result<Content>
    abstract suspend fun loadFavoriteTracks(): Result<Content>
    abstract suspend fun loadRecentTracks(pageNumber: Int): Result<Content>
    abstract suspend fun loadTracksByCategory(playlist: AudioContentCategory, tag: String, pageNumber: Int): Result<Content>
    abstract suspend fun requestAddTrackToFavorites(data: AudioSource): Result<Boolean>
    abstract suspend fun requestRemoveTrackFromFavorites(data: AudioSource): Result<Boolean>

    /**
     * Every list in this Content is empty and nextPage is null, so a caller finds no further page
     * to ask for.
     */
    protected fun getEmptyContent(): Result<Content> =
        Result.Data(Content(emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), emptyList(), null))

    /**
     * Gives Data with an empty list, not Failure.
     */
    protected fun getEmptyContentCategories(): Result<List<AudioContentCategory>> = Result.Data(emptyList())
}
