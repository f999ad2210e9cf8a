/*
 * Adapts the device's tracks to the V2 browser. LocalAudioDownloadManager hands back the URI it is
 * given. LocalAudioBrowserRepository turns the V1 loader's list into AudioSource items, and
 * answers every category, favorite and recent request with empty content. LocalAudioBrowserManager
 * shows only a track list and search. It wraps the repository's tracks into TrackState items and
 * marks the one whose id matches the current selection.
 */
package com.fenriro.sdk.audiobrowser.local

import android.content.Context
import android.content.res.Resources
import android.net.Uri
import com.fenriro.sdk.audiobrowser.R
import com.fenriro.sdk.audiobrowser.data.AudioBrowserManager
import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.domain.AudioContent
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioContentResult
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.MainContent
import com.fenriro.sdk.audiobrowser.domain.TrackLoader
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.core.data.TrackDataValidator

/** Device tracks need no download: the track is played and handed on from where it is. */
class LocalAudioDownloadManager : SdkDownloadManager {
    /**
     * fileName is ignored and the result is always Data with the same URI, so this step never
     * fails or copies a file.
     */
    override suspend fun download(remoteUri: Uri, fileName: String): Result<Uri> = Result.Data(remoteUri)
}

/** The tracks of this device as a V2 source: one list, searched by title. */
class LocalAudioBrowserRepository(
    private val trackLoader: TrackLoader,
    audioSourceDownloader: SdkDownloadManager,
    private val audioTrackDataValidator: TrackDataValidator,
    private val context: Context,
) : AudioSourceRepository(audioSourceDownloader) {

    /**
     * The four list requests all go through loadTracks and ignore paging, so every page returns
     * the full device list.
     */
    override suspend fun loadMainContent(pageParams: PaginationParams) = loadTracks(null)

    override suspend fun loadTrendingTracks(pageParams: PaginationParams) = loadTracks(null)

    /**
     * pageNumber is ignored here; LocalAudioBrowserManager.searchTracks returns an empty result
     * for any page after the first.
     */
    override suspend fun searchTracks(query: String, pageNumber: Int) = loadTracks(query)

    override suspend fun loadAllTracks(pageNumber: Int) = loadTracks(null)

    private suspend fun loadTracks(query: String?): Result<Content> =
        when (val result = trackLoader.loadTracks(null, query)) {
            is Result.Data -> {
                // A track without an artist gets the localized library title as its subtitle;
                // every track is marked LOCAL.
                val tracks = result.data.map {
                    AudioSource(
                        id = it.id,
                        title = it.title,
                        uri = it.uri,
                        durationMs = it.durationMs,
                        subtitle = it.subtitle ?: context.getString(R.string.audio_browser_title_library),
                        trackSource = TrackSource.LOCAL,
                        validationResult = it.validationResult,
                    )
                }
                // The same track list fills the first two positions, empty lists and null fill the
                // rest, and the manager reads its tracks from trendingTracks.
                Result.Data(Content(tracks, tracks, emptyList(), emptyList(), emptyList(), emptyList(), null))
            }
            is Result.Failure -> result
        }

    /**
     * Device tracks have no categories, so every category and tag request answers with the base
     * class's empty helpers.
     */
    override suspend fun getPlaylists(count: Int) = getEmptyContentCategories()
    override suspend fun loadTags(category: String) = getEmptyContentCategories()
    override suspend fun loadTracksByCategory(playlistId: String, pageNumber: Int) = getEmptyContent()
    override suspend fun loadTracksByTag(category: String, tag: String, pageNumber: Int) = getEmptyContent()
    override suspend fun loadCollections() = getEmptyContentCategories()
    override suspend fun loadGenres() = getEmptyContentCategories()
    override suspend fun loadArtists() = getEmptyContentCategories()
    override suspend fun loadCategoriesByType(type: String) = getEmptyContentCategories()
    override suspend fun loadTracks(category: AudioContentCategory, pageNumber: Int) = getEmptyContent()
    override suspend fun loadFavoriteTracks() = getEmptyContent()
    override suspend fun loadRecentTracks(pageNumber: Int) = getEmptyContent()
    override suspend fun loadTracksByCategory(playlist: AudioContentCategory, tag: String, pageNumber: Int) = getEmptyContent()
    /**
     * No favorites are kept for device tracks; both requests report false instead of failing.
     */
    override suspend fun requestAddTrackToFavorites(data: AudioSource): Result<Boolean> = Result.Data(false)
    override suspend fun requestRemoveTrackFromFavorites(data: AudioSource): Result<Boolean> = Result.Data(false)
}

/**
 * The V2 browser over the tracks of this device: a list and search, no categories. It needs the
 * permission to read audio and no network.
 */
internal class LocalAudioBrowserManager(repository: AudioSourceRepository) : AudioBrowserManager(repository) {

    /**
     * Marks this source as not depending on remote content.
     */
    override val dependsOnRemoteContent: Boolean = false

    override fun requireCheckPermissions() = true

    override fun isAllowed(): Boolean = true

    override fun provideDefaultTrackImageRes(): Int = R.drawable.bg_v2_track

    /**
     * Turns off artists, playlists, categories and the tracks header, and asks for no trending
     * tracks, so the first screen is only the device list.
     */
    override fun provideMainContentOptions() = ContentOptions(
        includeArtists = false,
        includePlaylists = false,
        numTrendingTracks = 0,
        includeCategories = false,
        includesTracksHeader = false,
    )

    override fun providePredefinedCategories(resources: Resources): List<AudioContentCategory> = emptyList()

    /**
     * On success, fills only trendingTracks of emptyMainContent. On failure, the lists stay empty
     * and the error is set, so the screen can show it.
     */
    override suspend fun loadMainContent(): MainContent =
        when (val result = sourceRepository.loadMainContent(PaginationParams(1, 0))) {
            is Result.Data -> emptyMainContent.copy(trendingTracks = result.data.trendingTracks.asStates())
            is Result.Failure -> emptyMainContent.copy(error = AudioContentResult.Error(result.exception))
        }

    override suspend fun loadTrendingTracks(pageNumber: Int, tracksPerPage: Int) =
        tracks(sourceRepository.loadTrendingTracks(PaginationParams(pageNumber, tracksPerPage)))

    /**
     * The repository returns every match on each call, so only page 1 is loaded. Page 1 gives all
     * matches and page 2 gives emptyContentResult, which lets a paging list stop instead of
     * repeating the same tracks.
     */
    override suspend fun searchTracks(query: String, pageNumber: Int) =
        if (pageNumber > 1) emptyContentResult else tracks(sourceRepository.searchTracks(query, pageNumber))

    override suspend fun loadArtists(): AudioContentResult = emptyContentResult
    override suspend fun loadPlaylists(playlistsNumber: Int): AudioContentResult = emptyContentResult
    override suspend fun loadTags(category: String): AudioContentResult = emptyContentResult
    override suspend fun loadTracksByCategory(playlist: AudioContentCategory, tag: String, pageNumber: Int) = emptyContentResult

    /**
     * Maps a repository result to an item list or an Error, carrying the exception through
     * unchanged.
     */
    private fun tracks(result: Result<Content>): AudioContentResult = when (result) {
        is Result.Data -> AudioContentResult.Success(result.data.trendingTracks.asStates())
        is Result.Failure -> AudioContentResult.Error(result.exception)
    }

    /**
     * isSelected is true only where the id equals the selected track's source id; with no
     * selection, no state is marked. For example, a selection with id "42" marks only the state
     * whose id is "42".
     */
    private fun List<AudioSource>.asStates() = map { AudioContent.TrackState(it, it.id == selectedTrack?.source?.id) }
}
