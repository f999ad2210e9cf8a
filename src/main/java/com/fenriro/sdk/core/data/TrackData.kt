package com.fenriro.sdk.core.data

import android.net.Uri
import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.UUID

/**
 * A music track picked for a video, stored at [localUri].
 *
 * @param fromMs start of the used part of the track
 * @param toMs end of the used part of the track
 * @param durationMs length of the whole track
 */
@Parcelize
data class TrackData(
    val id: UUID,
    val title: String,
    val localUri: Uri,
    val artist: String? = null,
    val subtitle: String? = null,
    val sourceUrl: String? = null,
    val coverUrl: String? = null,
    val fromMs: Long = 0L,
    val toMs: Long = 0L,
    val durationMs: Long = 0L
) : Parcelable
