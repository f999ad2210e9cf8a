/*
 * Moshi model of a genres response, holding a required list of playlist entries.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
internal class MusicLibraryGenresResponse(
    @Json(name = "genres") val genres: List<MusicLibraryPlaylistResponse>
)
