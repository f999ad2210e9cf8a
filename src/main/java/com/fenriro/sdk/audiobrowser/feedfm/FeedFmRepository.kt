/*
 * Serves browser content from one snapshot fetched through the content provider. loadMainContent
 * has to run first because it caches the returned Content, and the other lookups read or filter
 * that cache instead of fetching again. Category track lookups dispatch on the category type to
 * filters over allTracks. Each kind also has an "other" bucket that gathers tracks tied to
 * categories flagged as others. Operations with nothing behind them here return empty results, and
 * favorite changes report false.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.fenriro.sdk.audiobrowser.data.AudioSourceRepository
import com.fenriro.sdk.audiobrowser.data.Content
import com.fenriro.sdk.audiobrowser.data.PaginationParams
import com.fenriro.sdk.audiobrowser.data.Result
import com.fenriro.sdk.audiobrowser.data.SdkDownloadManager
import com.fenriro.sdk.audiobrowser.domain.AudioContentCategory
import com.fenriro.sdk.audiobrowser.domain.AudioSource
import com.fenriro.sdk.audiobrowser.domain.Type
import com.fenriro.sdk.core.ext.SdkLogger

class FeedFmRepository(private val contentProvider: FeedFmContentProvider, sdkDownloadManager: SdkDownloadManager) : AudioSourceRepository(sdkDownloadManager) {

    /**
     * Stays null until a load returns Result.Data; any later non-Data result sets it back to null,
     * so every lookup then falls back to empty results.
     */
    private var mainContent: Content? = null
    /**
     * pageParams is not used. The provider result is passed through unchanged, and the cache is
     * updated as a side effect.
     */
    override suspend fun loadMainContent(pageParams: PaginationParams): Result<Content> {
        return contentProvider.provide().also {
            mainContent = (it as? Result.Data)?.data
        }
    }
    /**
     * Only trending tracks come from the cache; the remaining lists are empty and the last field
     * is null. Before a successful load, this returns all-empty content rather than an error.
     */
    override suspend fun loadTrendingTracks(pageParams: PaginationParams): Result<Content> {
        return Result.Data(
            Content(
                mainContent?.trendingTracks
                    ?: emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                emptyList(),
                null
            )
        )
    }

    override suspend fun searchTracks(query: String, pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "searchTracks by = $query")
        // Matching is a case-insensitive prefix test on the title. For example, " Rain" matches
        // "Rainfall" but not "Summer Rain". A blank query trims to "", which every title starts
        // with, so all tracks are returned.
        val q = query.lowercase().trim()
        val content = mainContent ?: return getEmptyContent()
        // Only allTracks is narrowed; the cached genres, moods and other lists come back as they
        // are.
        return Result.Data(content.copy(allTracks = content.allTracks.filter { it.title.lowercase().startsWith(q) }))
    }

    override suspend fun getPlaylists(count: Int): Result<List<AudioContentCategory>> {
        SdkLogger.debug("FeedFm", "getPlaylists = $count")
        return getEmptyContentCategories()
    }

    override suspend fun loadTags(category: String): Result<List<AudioContentCategory>> {
        SdkLogger.debug("FeedFm", "loadTags = $category")
        return getEmptyContentCategories()
    }

    override suspend fun loadTracksByCategory(playlistId: String, pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "loadPlaylistTracks = $playlistId")
        return getEmptyContent()
    }

    override suspend fun loadTracksByTag(category: String, tag: String, pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "loadTracksByTag = $category, tag = $tag")
        return getEmptyContent()
    }

    override suspend fun loadAllTracks(pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "loadAllTracks ")
        return getEmptyContent()
    }

    override suspend fun loadCollections(): Result<List<AudioContentCategory>> {
        SdkLogger.debug("FeedFm", "loadCollections")
        return getEmptyContentCategories()
    }

    override suspend fun loadGenres(): Result<List<AudioContentCategory>> {
        SdkLogger.debug("FeedFm", "loadGenres")
        return Result.Data(mainContent?.genres ?: emptyList())
    }

    override suspend fun loadArtists(): Result<List<AudioContentCategory>> {
        SdkLogger.debug("FeedFm", "loadArtists")
        return Result.Data(mainContent?.artists ?: emptyList())
    }

    /**
     * "characteristic" returns the playlists list, which is the same list the COLLECTION filter
     * reads. "genre" delegates to loadGenres, so that branch also logs. Any other string gives
     * empty categories.
     */
    override suspend fun loadCategoriesByType(type: String): Result<List<AudioContentCategory>> {
        return when (type) {
            "mood" -> Result.Data(mainContent?.moods ?: emptyList())
            "characteristic" -> Result.Data(mainContent?.playlists ?: emptyList())
            "genre" -> loadGenres()
            else -> getEmptyContentCategories()
        }
    }

    override suspend fun loadTracks(category: AudioContentCategory, pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "loadTracks by category = $category")
        return getEmptyContent()
    }

    override suspend fun loadFavoriteTracks(): Result<Content> {
        SdkLogger.debug("FeedFm", "loadFavoriteTracks")
        return getEmptyContent()
    }

    override suspend fun loadRecentTracks(pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "loadRecentTracks")
        return getEmptyContent()
    }

    /**
     * tag and pageNumber are ignored, so each filter returns its whole match in one result.
     * Without cached content, every type yields empty content.
     */
    override suspend fun loadTracksByCategory(playlist: AudioContentCategory, tag: String, pageNumber: Int): Result<Content> {
        SdkLogger.debug("FeedFm", "loadPlaylistTracks")
        val content = mainContent ?: return getEmptyContent()
        return when (playlist.type) {
            Type.GENRE -> loadGenreTracks(content, playlist)
            Type.MOOD -> loadMoodTracks(content, playlist)
            Type.COLLECTION -> loadStyleTracks(content, playlist)
            Type.ARTIST -> loadArtistTracks(content, playlist)
            else -> getEmptyContent()
        }
    }

    /**
     * Favorites are not kept by this source; both calls report false and change nothing.
     */
    override suspend fun requestRemoveTrackFromFavorites(data: AudioSource): Result<Boolean> {
        return Result.Data(false)
    }

    override suspend fun requestAddTrackToFavorites(data: AudioSource): Result<Boolean> {
        return Result.Data(false)
    }

    /**
     * With internalId "ID_MOODS_OTHER", a track is kept if any of its moods belongs to a mood
     * flagged as others. Otherwise a track is kept if its moods contain the category's remoteId.
     * For example, if the other-flagged moods have ids 3 and 7, a track with moods [7] is kept and
     * one with [2] is dropped.
     */
    private fun loadMoodTracks(content: Content, category: AudioContentCategory): Result<Content> {
        return Result.Data(
            when {
                category.internalId == "ID_MOODS_OTHER" -> {
                    // remoteId > 0 leaves out flagged moods whose id is zero or negative.
                    val options = content.moods
                        .filter { it.others && it.remoteId > 0 }
                        .map { it.remoteId }
                    content.copy(allTracks = content.allTracks.filter { track ->
                        track.moods.any { it in options }
                    })
                }

                else -> {
                    content.copy(allTracks = content.allTracks.filter { it.moods.contains(category.remoteId) })
                }
            }
        )
    }

    /**
     * Works like the mood filter, but over genre ids, with "ID_GENRES_OTHER" as the bucket key.
     */
    private fun loadGenreTracks(content: Content, category: AudioContentCategory): Result<Content> {
        return Result.Data(
            when {
                category.internalId == "ID_GENRES_OTHER" -> {
                    val options = content.genres.filter { it.others && it.remoteId > 0 }
                        .map { it.remoteId }
                    content.copy(allTracks = content.allTracks.filter { track ->
                        track.genres.any { it in options }
                    })
                }

                else -> {
                    content.copy(allTracks = content.allTracks.filter { it.genres.contains(category.remoteId) })
                }
            }
        )
    }

    /**
     * Category ids come from the playlists list but are compared against each track's styles, with
     * "ID_STYLES_OTHER" as the bucket key.
     */
    private fun loadStyleTracks(content: Content, category: AudioContentCategory): Result<Content> {
        return Result.Data(
            when {
                category.internalId == "ID_STYLES_OTHER" -> {
                    val options = content.playlists.filter { it.others && it.remoteId > 0 }
                        .map { it.remoteId }
                    content.copy(allTracks = content.allTracks.filter { track ->
                        track.styles.any { it in options }
                    })
                }

                else -> {
                    content.copy(allTracks = content.allTracks.filter { it.styles.contains(category.remoteId) })
                }
            }
        )
    }

    private fun loadArtistTracks(content: Content, category: AudioContentCategory): Result<Content> {
        return Result.Data(
            when {
                category.internalId == "ID_ARTISTS_OTHER" -> {
                    // Unlike the other buckets, this test is >= 0, so a flagged artist with id 0
                    // still counts.
                    val options = content.artists.filter { it.others && it.remoteId >= 0 }
                        .map { it.remoteId }
                    // Tracks with no artistId also fall into the other bucket.
                    content.copy(allTracks = content.allTracks.filter { track ->
                        track.artistId == null || track.artistId in options
                    })
                }

                else -> {
                    // The null check means a track with no artist never matches a specific artist,
                    // whatever the category's remoteId is.
                    content.copy(allTracks = content.allTracks.filter { it.artistId != null && it.artistId == category.remoteId })
                }
            }
        )
    }
}
