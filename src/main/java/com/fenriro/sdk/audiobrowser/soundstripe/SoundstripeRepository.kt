/*
 * Reads Soundstripe songs, playlists and tags through the proxy API and maps them to the browser's
 * Content and categories. toContent turns song pages into tracks: it joins each song with its
 * artist and mp3 file from the included resources and works out the next page. A playlist's songs
 * come embedded in the playlist answer and are re-read as a song page, so the same mapping
 * applies. Favourites, recents, artists and collections are not supported and answer with the base
 * class's empty values or false.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.ext.makeSafeApiCall

/** Soundstripe through its proxy: trending songs, playlists and their songs, tags, search. */
class SoundstripeRepository(
    private val apiService: SoundstripeApiService,
    sdkDownloadManager: SdkDownloadManager,
) : AudioSourceRepository(sdkDownloadManager) {

    companion object {
        /**
         * Used as the song page size and, in loadMainContent, as the number of playlists.
         */
        const val TRACKS_PER_PAGE = 20
    }

    /**
     * Always fetches page 1 of 20 songs and then 20 playlists, one request after the other; if
     * either request throws, neither result is returned.
     */
    override suspend fun loadMainContent(pageParams: PaginationParams): Result<Content> = makeSafeApiCall {
        val songs = apiService.api.getSongs(1, TRACKS_PER_PAGE)
        val playlists = apiService.api.getPlaylists(TRACKS_PER_PAGE)
        Result.Data(
            songs.toContent(pageNumber = 1).copy(playlists = playlists.data.map { it.toCategory() })
        )
    }

    /**
     * The page number is also the one toContent uses to work out the next page.
     */
    override suspend fun loadTrendingTracks(pageParams: PaginationParams): Result<Content> = makeSafeApiCall {
        Result.Data(apiService.api.getSongs(pageParams.index, pageParams.size).toContent(pageParams.index))
    }

    /**
     * Search pages are always 20 songs, filtered by the query.
     */
    override suspend fun searchTracks(query: String, pageNumber: Int): Result<Content> = makeSafeApiCall {
        Result.Data(apiService.api.getSongs(pageNumber, TRACKS_PER_PAGE, query = query).toContent(pageNumber))
    }

    /**
     * count is the page size of a single playlists request.
     */
    override suspend fun getPlaylists(count: Int): Result<List<AudioContentCategory>> = makeSafeApiCall {
        Result.Data(apiService.api.getPlaylists(count).data.map { it.toCategory() })
    }

    override suspend fun loadCategoriesByType(type: String): Result<List<AudioContentCategory>> = makeSafeApiCall {
        // A missing data list gives an empty category list, and a tag without a name is titled by
        // its id.
        val tags = apiService.api.getTags(type).data.orEmpty()
        Result.Data(tags.map {
            AudioContentCategory(internalId = it.id, type = Type.COLLECTION, title = it.attributes?.name ?: it.id)
        })
    }

    override suspend fun loadTags(category: String) = loadCategoriesByType(category)

    /** Songs of a playlist: its song ids, looked up in the songs the answer includes. */
    override suspend fun loadTracksByCategory(playlistId: String, pageNumber: Int): Result<Content> = makeSafeApiCall {
        val playlist = apiService.api.getPlaylist(playlistId)
        // Song ids in playlist order; a playlist without relationships or songs gives an empty
        // list.
        val ids = playlist.data.relationships?.songs?.data.orEmpty().map { it.id }
        val moshi = com.squareup.moshi.Moshi.Builder().build()
        // included arrives as untyped maps. Entries of type "songs" become the page's songs and
        // the rest its artists and files; the links are empty, so toContent finds no next link.
        val songs = moshi.adapter(SoundstripeResponse::class.java)
            .fromJsonValue(mapOf("data" to playlist.included.filter { (it as? Map<*, *>)?.get("type") == "songs" },
                "included" to playlist.included.filter { (it as? Map<*, *>)?.get("type") != "songs" },
                "links" to emptyMap<String, String>()))
        // A null from the adapter ends in the base class's empty content.
        val content = songs?.toContent(pageNumber = 1) ?: return@makeSafeApiCall getEmptyContent()
        // Tracks are put in playlist order and ids without a track are dropped: ids a, b, c with
        // tracks for c and a give a, c. The playlist comes as one page, so nextPage is null.
        Result.Data(content.copy(allTracks = ids.mapNotNull { id -> content.allTracks.find { it.id == id } }, nextPage = null))
    }

    /**
     * Songs are filtered by tag alone; category is not sent.
     */
    override suspend fun loadTracksByTag(category: String, tag: String, pageNumber: Int): Result<Content> = makeSafeApiCall {
        Result.Data(apiService.api.getSongs(pageNumber, TRACKS_PER_PAGE, tag = tag).toContent(pageNumber))
    }

    /**
     * Playlists are loaded by id. Any other type is treated as a tag: its internalId goes in the
     * place loadTracksByTag reads as the tag filter.
     */
    override suspend fun loadTracksByCategory(playlist: AudioContentCategory, tag: String, pageNumber: Int): Result<Content> =
        if (playlist.type == Type.PLAYLIST) loadTracksByCategory(playlist.internalId, pageNumber)
        else loadTracksByTag(tag, playlist.internalId, pageNumber)

    /**
     * All tracks are the trending pages, and genres are the genre tags; the members below answer
     * with empty content or false.
     */
    override suspend fun loadAllTracks(pageNumber: Int) = loadTrendingTracks(PaginationParams(pageNumber, TRACKS_PER_PAGE))
    override suspend fun loadCollections() = getEmptyContentCategories()
    override suspend fun loadGenres() = loadCategoriesByType("genre")
    override suspend fun loadArtists() = getEmptyContentCategories()
    override suspend fun loadTracks(category: AudioContentCategory, pageNumber: Int) = loadTracksByCategory(category, "", pageNumber)
    override suspend fun loadFavoriteTracks() = getEmptyContent()
    override suspend fun loadRecentTracks(pageNumber: Int) = getEmptyContent()
    override suspend fun requestAddTrackToFavorites(data: AudioSource): Result<Boolean> = Result.Data(false)
    override suspend fun requestRemoveTrackFromFavorites(data: AudioSource): Result<Boolean> = Result.Data(false)

    /**
     * A playlist without attributes gets an empty title and no image.
     */
    private fun SoundstripePlaylistItem.toCategory() = AudioContentCategory(
        internalId = id,
        type = Type.PLAYLIST,
        title = attributes?.name.orEmpty(),
        imageUrl = attributes?.image,
    )

    /** Songs with their artist and mp3 file; a song without a file is left out. */
    private fun SoundstripeResponse.toContent(pageNumber: Int): Content {
        // The first artist reference found among included items of type "artists" gives the
        // subtitle and image; without one, both are null.
        val tracks = data.mapNotNull { song ->
            val artist = song.relationships.artists?.data.orEmpty().firstNotNullOfOrNull { ref ->
                included.find { it.type == "artists" && it.id == ref.id }
            }
            val file = song.relationships.audioFiles?.data.orEmpty().firstNotNullOfOrNull { ref ->
                included.find { it.type == "audio_files" && it.id == ref.id }
            }
            // A song whose file or mp3 version is missing is skipped, so a page may hold fewer
            // than 20 tracks.
            val mp3 = file?.attributes?.versions?.mp3 ?: return@mapNotNull null
            AudioSource(
                id = song.id,
                title = song.attributes.title.orEmpty(),
                uri = Uri.parse(mp3),
                durationMs = ((file.attributes.duration ?: 0.0) * 1000).toLong(),
                subtitle = artist?.attributes?.name,
                imageUrl = artist?.attributes?.image,
                trackSource = TrackSource.REMOTE,
                sourceUrl = mp3,
            )
        }
        // A next link on page 2 gives page 3 of TRACKS_PER_PAGE, whatever size was requested; an
        // empty or missing link ends paging.
        val next = if (links.next.isNullOrEmpty()) null else PaginationParams(pageNumber + 1, TRACKS_PER_PAGE)
        // The same track list fills the first two places, and the other lists stay empty.
        return Content(tracks, tracks, emptyList(), emptyList(), emptyList(), emptyList(), next)
    }
}
