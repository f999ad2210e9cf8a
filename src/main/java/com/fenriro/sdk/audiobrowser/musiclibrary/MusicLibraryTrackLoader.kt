/*
 * Serves the audio repository from the music library HTTP API: each loader builds page parameters
 * from MusicLibraryConfig, calls the matching endpoint on musicLibraryApiService.musicLibraryApi
 * with a URL from the config, and turns the JSON body into Content or category lists. Every
 * network-backed method runs inside makeSafeApiCall and wraps its value in Result.Data. Paged
 * track lists all pass through parseTracksResponse, which accepts a body wrapped in a "result"
 * object or flat and carries next_page forward; category lists go through getCategoriesArray.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import android.net.Uri
import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.data.toPagination
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.TrackSource
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.audiobrowser.ext.makeSafeApiCall
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getObjectOrNull
import okhttp3.ResponseBody
import org.json.JSONArray
import org.json.JSONObject

/**
 * Integer division drops the remainder: 215_500_000_000 ns becomes 215_500 ms, and anything under
 * 1_000_000 becomes 0.
 */
fun Long.parseNsToMs() = this / 1_000_000

internal class MusicLibraryTrackLoader(
    private val musicLibraryApiService: MusicLibraryApiService,
    val musicLibraryConfig: MusicLibraryConfig,
    sdkDownloadManager: SdkDownloadManager
) : AudioSourceRepository(sdkDownloadManager) {

    /**
     * The main screen gets the same home-page result as loadTrendingTracks.
     */
    override suspend fun loadMainContent(pageParams: PaginationParams): Result<Content> {
        return loadTrendingTracks(pageParams)
    }

    /**
     * The home URL is requested with no paging, so the result is a single page and nextPage is
     * null.
     */
    override suspend fun loadTrendingTracks(pageParams: PaginationParams): Result<Content> = makeSafeApiCall {
        val json = JSONObject(musicLibraryApiService.musicLibraryApi.requestHomePage(musicLibraryConfig.homeUrl).string())
        // The body may wrap the home object in "result" or be the home object itself; either way
        // deserializeMusicLibraryHome throws if one of its three arrays is missing.
        val musicLibraryResponse = if (json.has(KEY_RESULT)) json.getJSONObject(KEY_RESULT).deserializeMusicLibraryHome()
        else json.deserializeMusicLibraryHome()

        // Popular tracks are reported as trendingTracks.
        val tracks = musicLibraryResponse.popularTracks.map {
            // The url string serves both as the playback Uri and as sourceUrl, and the server's
            // nanosecond duration is converted to milliseconds.
            AudioSource(
                id = it.trackId,
                title = it.title,
                uri = Uri.parse(it.url),
                durationMs = it.duration.parseNsToMs(),
                subtitle = it.subtitle,
                imageUrl = it.imageUrl,
                false,
                trackSource = TrackSource.REMOTE,
                0L,
                sourceUrl = it.url
            )
        }
        // Collections and genre playlists share one response shape and differ only in the Type
        // they are tagged with, which later decides which track endpoint loadTracks calls.
        val collections = musicLibraryResponse.collections.map {
            AudioContentCategory(
                internalId = it.id,
                type = Type.COLLECTION,
                title = it.title,
                imageUrl = it.imageUrl
            )
        }
        val genres = musicLibraryResponse.genrePlaylists.map {
            AudioContentCategory(
                internalId = it.id,
                type = Type.GENRE,
                title = it.title,
                imageUrl = it.imageUrl
            )
        }

        // Only trending tracks, collections and genres are filled from the home page; the other
        // lists stay empty.
        Result.Data(
            Content(
                trendingTracks = tracks,
                allTracks = emptyList(),
                collections = collections,
                genres = genres,
                moods = emptyList(),
                artists = emptyList(),
                playlists = emptyList(),
                nextPage = null
            )
        )
    }

    /**
     * The caller's pageNumber picks the page and musicLibraryConfig.tracksPerPage sizes it; tracks
     * come back in trendingTracks, with nextPage taken from the server.
     */
    override suspend fun loadAllTracks(pageNumber: Int): Result<Content> = makeSafeApiCall {
        val params = PageRequestParams(PageParams(pageNumber = pageNumber,  size = musicLibraryConfig.tracksPerPage))
        val response = musicLibraryApiService.musicLibraryApi.requestAllTracks(musicLibraryConfig.allTracksUrl, params)
        Result.Data(parseTracksResponse(response, KEY_TRACKS))
    }

    override suspend fun loadFavoriteTracks(): Result<Content> = makeSafeApiCall {
        // With favorites switched off no request is made, and the empty content leaves the
        // safe-call block through the labelled return.
        if (!musicLibraryConfig.isFavoritesEnabled) {
            SdkLogger.warning("MusicLibraryApi", "Cannot load favorite tracks: not enabled")
            return@makeSafeApiCall getEmptyContent()
        }
        // Favorites are fetched as one first page of up to 10000 tracks rather than paged, and
        // each track is built with isFavorite set.
        val params = PageRequestParams(PageParams(pageNumber = 1,  size = FAVORITE_TRACKS_PER_PAGE_NUMBER))
        val response = musicLibraryApiService.musicLibraryApi.requestFavoriteTracks(musicLibraryConfig.favoriteTracksUrl, params)
        Result.Data(parseTracksResponse(response, KEY_TRACKS, isFavorite = true))
    }

    override suspend fun requestAddTrackToFavorites(data: AudioSource): Result<Boolean> = makeSafeApiCall {
        // The config URL is a format template whose placeholder receives the track id; the
        // response is not read, so Result.Data(true) follows whenever the call returns.
        musicLibraryApiService.musicLibraryApi.addFavoriteTrack(String.format(musicLibraryConfig.addFavoriteTrackUrl, data.id))
        Result.Data(true)
    }

    override suspend fun requestRemoveTrackFromFavorites(data: AudioSource): Result<Boolean> = makeSafeApiCall {
        musicLibraryApiService.musicLibraryApi.removeFavoriteTrack(String.format(musicLibraryConfig.removeFavoriteTrackUrl, data.id))
        Result.Data(true)
    }

    /**
     * Same paging as loadAllTracks, against the recent-tracks URL.
     */
    override suspend fun loadRecentTracks(pageNumber: Int): Result<Content> = makeSafeApiCall {
        val params = PageRequestParams(PageParams(pageNumber = pageNumber,  size = musicLibraryConfig.tracksPerPage))
        val response = musicLibraryApiService.musicLibraryApi.requestRecentTracks(musicLibraryConfig.recentTrackUrl, params)
        Result.Data(parseTracksResponse(response, KEY_TRACKS))
    }

    override suspend fun loadCollections(): Result<List<AudioContentCategory>> = makeSafeApiCall {
        // Only the first page is requested, with the default size of 500, and no next page is
        // followed; a body without a collections array gives an empty list.
        val params = PageRequestParams(PageParams(pageNumber = 1))
        val response = musicLibraryApiService.musicLibraryApi.requestCollections(musicLibraryConfig.collectionsUrl, params)
        val collections = getCategoriesArray(response, KEY_COLLECTIONS).map { playlistResponse ->
            AudioContentCategory(
                internalId = playlistResponse.id,
                type = Type.COLLECTION,
                title = playlistResponse.title,
                imageUrl = playlistResponse.imageUrl
            )
        }
        Result.Data(collections)
    }

    override suspend fun loadGenres(): Result<List<AudioContentCategory>> = makeSafeApiCall {
        // Same single-page request as loadCollections, reading the genres array instead.
        val params = PageRequestParams(PageParams(pageNumber = 1))
        val response = musicLibraryApiService.musicLibraryApi.requestGenres(musicLibraryConfig.genresUrl, params)
        val genres = getCategoriesArray(response, KEY_GENRES).map { playlistResponse ->
            AudioContentCategory(
                internalId = playlistResponse.id,
                type = Type.GENRE,
                title = playlistResponse.title,
                imageUrl = playlistResponse.imageUrl
            )
        }
        Result.Data(genres)
    }

    override suspend fun loadTracks(category: AudioContentCategory, pageNumber: Int): Result<Content> = makeSafeApiCall {
        val params = PageRequestParams(PageParams(pageNumber = pageNumber,  size = musicLibraryConfig.tracksPerPage))
        // Every category type other than COLLECTION, not only GENRE, goes to the genre endpoint,
        // and the category title rather than its internalId fills the URL template.
        val response = if (category.type != Type.COLLECTION) {
            musicLibraryApiService.musicLibraryApi.requestGenreTracks(String.format(musicLibraryConfig.genreTracksUrl, category.title), params)
        } else {
            musicLibraryApiService.musicLibraryApi.requestCollectionTracks(String.format(musicLibraryConfig.collectionTracksUrl, category.title), params)
        }
        Result.Data(parseTracksResponse(response, KEY_TRACKS))
    }

    override suspend fun searchTracks(query: String, pageNumber: Int): Result<Content> = makeSafeApiCall {
        // The query is sent together with the paging parameters in SearchRequestParams.
        val params = SearchRequestParams(PageParams(pageNumber = pageNumber,  size = musicLibraryConfig.tracksPerPage), query)
        val response = musicLibraryApiService.musicLibraryApi.searchTracks(musicLibraryConfig.searchTracksUrl, params)
        Result.Data(parseTracksResponse(response, KEY_TRACKS))
    }

    /**
     * This source offers no artists, playlists, tags or typed categories, so this and the
     * following overrides return the base class's empty results without a request.
     */
    override suspend fun loadArtists(): Result<List<AudioContentCategory>> {
        return getEmptyContentCategories()
    }

    override suspend fun getPlaylists(count: Int): Result<List<AudioContentCategory>> {
        return getEmptyContentCategories()
    }

    override suspend fun loadTags(category: String): Result<List<AudioContentCategory>> {
        return getEmptyContentCategories()
    }

    override suspend fun loadTracksByCategory(playlistId: String, pageNumber: Int): Result<Content> {
        return getEmptyContent()
    }

    override suspend fun loadCategoriesByType(type: String): Result<List<AudioContentCategory>> {
        return getEmptyContentCategories()
    }

    override suspend fun loadTracksByTag(category: String, tag: String, pageNumber: Int): Result<Content> {
        return getEmptyContent()
    }

    override suspend fun loadTracksByCategory(playlist: AudioContentCategory, tag: String, pageNumber: Int): Result<Content> {
        return getEmptyContent()
    }

    private fun getCategoriesArray(response: ResponseBody, key: String): List<MusicLibraryPlaylistResponse> {
        // A missing array, wrapped or not, yields an empty list, but each element still needs
        // playlist_id and title or a JSONException ends the parse.
        val array = parseJSONResponse(response, key) ?: return listOf()
        val categories = mutableListOf<MusicLibraryPlaylistResponse>()
        for (i in 0 until array.length()) {
            categories.add(array.getJSONObject(i).deserializeMusicLibraryCategory())
        }
        return categories
    }

    // The payload may be wrapped in a "result" object or sit at the top level
    private fun parseTracksResponse(
        response: ResponseBody,
        key: String,
        isFavorite: Boolean = false
    ): Content {
        // OkHttp's ResponseBody.string() reads the body to the end and closes it, so each response
        // can be consumed only once.
        val json = JSONObject(response.string())
        // Assigned in each branch below; a missing next_page object leaves it null, and that null
        // is handed to toPagination.
        val nextPageParams: PageParams?
        val itemsArray = if (json.has(KEY_RESULT)) {
            val result = json.getObjectOrNull(KEY_RESULT)
            // The next page is looked up inside the same object as the items.
            val nextPageJson = result?.getObjectOrNull(KEY_NEXT_PAGE)
            nextPageParams = nextPageJson?.let { it.deserializePageParams() }
            result?.optJSONArray(key)
        } else {
            val nextPageJson = json.getObjectOrNull(KEY_NEXT_PAGE)
            nextPageParams = nextPageJson?.let { it.deserializePageParams() }
            json.optJSONArray(key)
        }
        // A missing items array produces an empty list rather than an error, but one malformed
        // element throws and discards the tracks already parsed.
        val newTracks = mutableListOf<AudioSource>().apply {
            if (itemsArray != null) {
                for (i in 0 until itemsArray.length()) {
                    add(itemsArray.getJSONObject(i).deserializeMusicLibraryTrack().asAudioSource(isFavorite))
                }
            }
        }

        // Every track-list loader returns its tracks in trendingTracks; allTracks and the category
        // lists are always empty here.
        return Content(
            trendingTracks = newTracks,
            allTracks = listOf(),
            moods = listOf(),
            collections = listOf(),
            genres = listOf(),
            artists = listOf(),
            playlists = listOf(),
            nextPage = nextPageParams.toPagination()
        )
    }

    /**
     * Applies the same wrapped-or-flat rule as parseTracksResponse but returns only the array, or
     * null when the key is absent or not an array, as optJSONArray does.
     */
    private fun parseJSONResponse(response: ResponseBody, key: String): JSONArray? {
        val json = JSONObject(response.string())
        return if (json.has(KEY_RESULT)) json.getObjectOrNull(KEY_RESULT)?.optJSONArray(key)
        else json.optJSONArray(key)
    }

    companion object {
        private const val FAVORITE_TRACKS_PER_PAGE_NUMBER = 10000

        private const val KEY_NEXT_PAGE = "next_page"
        private const val KEY_RESULT = "result"

        private const val KEY_TRACKS = "tracks"
        private const val KEY_COLLECTIONS = "collections"
        private const val KEY_GENRES = "genres"
    }
}
