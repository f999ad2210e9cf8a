package com.fenriro.sdk.export.internal

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.FadeEffect

/**
 * A sound of the export: [durationPlayFor] ms of [sourceUri] from [mediaPosition] ms, played in
 * [mediaDuration] ms of output from [durationOnTimeline] ms, at [volume] with [fadeEffect].
 */
internal data class ExportAudioSource(
    val uuid: ParcelUuid,
    val sourceUri: Uri,
    val mediaPosition: Long,
    val mediaDuration: Long,
    val durationOnTimeline: Long,
    val durationPlayFor: Long,
    val volume: Float,
    val fadeEffect: FadeEffect
)
