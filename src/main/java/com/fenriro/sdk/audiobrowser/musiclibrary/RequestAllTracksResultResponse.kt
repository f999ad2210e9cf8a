/*
 * Envelope that wraps a RequestAllTracksResponse under the required JSON key result.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
class RequestAllTracksResultResponse(

    @field:Json(name = "result")
    val result: RequestAllTracksResponse
)
