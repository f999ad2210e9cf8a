/*
 * Paged track listing: the tracks list is required, and next_page and previous_page each hold an
 * optional PageParams.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestAllTracksResponse(

    @field:Json(name = "next_page")
    val nextPage: PageParams?,

    @field:Json(name = "previous_page")
    val prevPage: PageParams?,

    @field:Json(name = "tracks")
    val tracks: List<MusicLibraryTrackResponse>
)
