/*
 * Converts recorded video ranges into serializable sources, one per range in the same order,
 * copying each field across.
 */
package com.fenriro.sdk.veui.ext

import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.session.SerializableVideoSource

internal fun List<VideoRecordRange>.asSerializableList(): List<SerializableVideoSource> {
    // Arguments are passed by position, so their order must match the SerializableVideoSource
    // constructor.
    return this.map { sourceRange ->
        SerializableVideoSource(
            sourceRange.sourceUri,
            sourceRange.playFromMs,
            sourceRange.playToMs,
            sourceRange.durationMs,
            sourceRange.rotation,
            sourceRange.type,
            sourceRange.pipApplied,
            sourceRange.additionalAudioSourceUri,
            sourceRange.containsAudio
        )
    }
}
