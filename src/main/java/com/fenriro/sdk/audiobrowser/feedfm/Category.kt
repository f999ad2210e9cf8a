/*
 * Holds one content category read from JSON; all three fields are required and non-null.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class Category(
    @Json(name = "name")
    val name: String,
    @Json(name = "id")
    val id: Int,
    @Json(name = "others")
    val others: Boolean
)
