/*
 * Holds the required list of playlist collections parsed from a JSON response by Moshi.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class MusicLibraryCollectionsResponse (
    @Json(name = "collections")
    val collections: List<MusicLibraryPlaylistResponse>
)
