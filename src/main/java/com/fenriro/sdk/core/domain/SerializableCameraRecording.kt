package com.fenriro.sdk.core.domain

import android.net.Uri

/**
 * A clip recorded on the camera screen, as stored in the session.
 */
data class SerializableCameraRecording(
    val sourceUri: Uri,
    val durationMs: Long,
    val speed: Float
)
