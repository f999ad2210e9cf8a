/*
 * Request body that nests a PageParams object under the JSON key page.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class PageRequestParams(

    @field:Json(name = "page")
    val page: PageParams
)
