package com.fenriro.sdk.audiobrowser.mubert

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

// Mubert speaks JSON-RPC: {"method", "params"} in, {"data"} or {"error"} out. The types with a
// generated adapter beside them are Kotlin; the others are Java classes read by reflection.

/** Asks for [RequestTrackParams.tracksCount] tracks of a playlist to be generated. */
@JsonClass(generateAdapter = true)
data class RequestTrackRequestParams(
    val method: String = REQUEST_RECORD_TRACK,
    val params: RequestTrackParams,
)

@JsonClass(generateAdapter = true)
data class RequestTrackParams(
    @Json(name = "pat") val mubertPAT: String,
    val playlist: String,
    val duration: String,
    val format: String,
    val intencity: String,
    val bitrate: String,
    @Json(name = "tracks_count") val tracksCount: String,
)

/** Asks how far the generation of the tasks of [BaseParams.pat] has got. */
@JsonClass(generateAdapter = true)
data class TrackStatusRequestParams(
    val method: String = REQUEST_TRACK_STATUS,
    val params: BaseParams,
)

@JsonClass(generateAdapter = true)
data class RequestTrackResponse(val data: RequestTrackData?, val error: Error?)

@JsonClass(generateAdapter = true)
data class TrackStatusResponse(val data: RequestTrackData?, val error: Error?)

/** A failed call: Mubert's error code and text. */
class ApiException(val code: Int, val errors: String?) : Exception("Mubert error $code: $errors")

/** State of a generation task, by Mubert's status code. */
enum class GenerateStatus(val code: Int) {
    IN_PROGRESS(1),
    DONE(2),
    ERROR(3);

    companion object {
        fun getByCode(code: Int): GenerateStatus = values().find { it.code == code } ?: ERROR
    }
}

/** A track being generated; [trackUrl] is where it can be downloaded once [status] is DONE. */
data class GenerateTrackTask(
    val taskId: String,
    val status: GenerateStatus,
    val trackUrl: String,
)

const val REQUEST_RECORD_TRACK = "RecordTrack"
const val REQUEST_GET_PLAY_MUSIC = "GetPlayMusic"
