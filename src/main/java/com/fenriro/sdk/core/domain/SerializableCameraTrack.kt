package com.fenriro.sdk.core.domain

import android.net.Uri
import java.util.UUID

/**
 * The music track chosen on the camera screen, as stored in the session.
 *
 * @param fromMs start of the used part of the track
 * @param effectDurationMs length of the used part
 */
data class SerializableCameraTrack(
    val id: UUID,
    val localUri: Uri,
    val title: String,
    val artist: String?,
    val fromMs: Long,
    val effectDurationMs: Long
)
