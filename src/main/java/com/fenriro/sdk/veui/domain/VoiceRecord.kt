/*
 * Describes one voice recording by id, file path, and start and stop positions in milliseconds.
 */
package com.fenriro.sdk.veui.domain

import android.os.ParcelUuid

internal data class VoiceRecord(
    val id: ParcelUuid,
    val startPositionMs: Long,
    val stopPositionMs: Long,
    val voiceRecordingFilepath : String,
)
