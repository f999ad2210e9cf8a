package com.fenriro.sdk.audiobrowser.musiclibrary

/**
 * The configuration of the music library.
 *
 * @property allTracksUrl The absolute url to fetch all tracks
 * @property homeUrl The absolute url to fetch first page of sections. Home page shows a list of sections and each section
 * contains tracks
 * @property collectionsUrl The absolute url to fetch collections
 * @property genresUrl The absolute url to fetch genres
 * @property collectionTracksUrl The absolute url to fetch tracks of collections
 * @property genreTracksUrl The absolute url to fetch tracks of genres
 * @property favoriteTracksUrl The absolute url to fetch favorite tracks. The missing attribute does not affect working.
 * It'll be simply omitted
 * @property addFavoriteTrackUrl The absolute url to add track in the user favorite. The missing attribute does not
 * affect working. It'll be simply omitted
 * @property removeFavoriteTrackUrl The absolute url to remove track in the user favorite. The missing attribute does
 * not affect working. It'll be simply omitted
 * @property recentTrackUrl The absolute url for recent tracks. The missing attribute does not affect
 * working. It'll be simply omitted
 * @property tracksPerPage The number of tracks will be returned
 */
data class MusicLibraryConfig(
    var authHeaderName: String = "",
    var authHeaderValue: String = "",
    val allTracksUrl: String = "",
    val homeUrl: String = "",
    val collectionsUrl: String = "",
    val genresUrl: String = "",
    val collectionTracksUrl: String = "",
    val genreTracksUrl: String = "",
    val favoriteTracksUrl: String = "",
    val addFavoriteTrackUrl: String = "",
    val removeFavoriteTrackUrl: String = "",
    val recentTrackUrl: String = "",
    val searchTracksUrl: String = "",
    val tracksPerPage: Int = 20,
) {
    /**
     * The library counts as available only when both the home and all-tracks urls are set. A url
     * made only of whitespace counts as missing.
     */
    val isAvailable: Boolean
        get() = homeUrl.isNotBlank() && allTracksUrl.isNotBlank()
    /**
     * Favorites need an auth header value plus all three favorite urls. If any of them is blank,
     * the whole feature is off rather than partly working.
     */
    val isFavoritesEnabled: Boolean
        get() = authHeaderValue.isNotBlank()
                && favoriteTracksUrl.isNotBlank()
                && addFavoriteTrackUrl.isNotBlank()
                && removeFavoriteTrackUrl.isNotBlank()
    /**
     * Recent tracks also need the auth header value as well as their own url.
     */
    val isRecentEnabled: Boolean
        get() = authHeaderValue.isNotBlank() && recentTrackUrl.isNotBlank()
    /**
     * Search depends only on its url, so it can be enabled without any auth header.
     */
    val isSearchEnabled: Boolean
        get() = searchTracksUrl.isNotBlank()
}
