/*
 * Holds one task entry of a track status response; each @Json name gives the key used for that
 * field in JSON.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class TrackTask(
    @Json(name = "task_id")
    val taskId: String,
    @Json(name = "task_status_code")
    val statusCode: Int,
    @Json(name = "task_status_text")
    val statusName: String,
    @Json(name = "download_link")
    val url: String
)
