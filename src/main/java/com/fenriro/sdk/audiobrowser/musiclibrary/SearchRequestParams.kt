/*
 * Carries the required page parameters and title of a search request, each under a JSON key of the
 * same name.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class SearchRequestParams(
    @Json(name = "page")
    val page: PageParams,
    @Json(name = "title")
    val title: String
)
