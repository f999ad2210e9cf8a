/*
 * Home page payload with three non-null lists: popular_tracks holds tracks, while genre_playlists
 * and collections both hold MusicLibraryPlaylistResponse items.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestHomePageResponse(

    @field:Json(name = "popular_tracks")
    val popularTracks: List<MusicLibraryTrackResponse>,

    @field:Json(name = "genre_playlists")
    val genrePlaylists: List<MusicLibraryPlaylistResponse>,

    @field:Json(name = "collections")
    val collections: List<MusicLibraryPlaylistResponse>
)
