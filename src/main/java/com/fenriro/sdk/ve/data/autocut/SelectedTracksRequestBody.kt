package com.fenriro.sdk.ve.data.autocut

/**
 * Ids of the tracks asked for in one request.
 */
data class SelectedTracksRequestBody(
    val ids: List<String>
)
