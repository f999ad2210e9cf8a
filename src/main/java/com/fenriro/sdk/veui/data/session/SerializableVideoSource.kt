/*
 * Describes one video clip: its URI, the trimmed window from fromPositionMs to toPositionMs, its
 * total duration, rotation, source type and audio flags. The same fields leave in three forms. One
 * is a string-keyed map used by SerializableVideoPlaylist.asJson. Another is a VideoRecordRange.
 * The third is a Parcel, whose field order writeToParcel and createFromParcel must keep in step.
 */
package com.fenriro.sdk.veui.data.session

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.ui.Speed
import com.fenriro.sdk.ve.domain.VideoRecordRange

data class SerializableVideoSource(
        val sourceUri: Uri,
        val fromPositionMs: Long,
        val toPositionMs: Long,
        val durationMs: Long,
        val rotation: Rotation,
        val type: VideoSourceType,
        val pipApplied: Boolean,
        val additionalAudioSourceUri: Uri,
        val containsAudio: Boolean
) : Parcelable {
    /**
     * Enums become their names and URIs become strings, so every map value is a number, string or
     * boolean that JSONObject accepts.
     */
    fun create(): Map<String, Any> = mapOf(
            "uri" to sourceUri.toString(),
            "from" to fromPositionMs,
            "to" to toPositionMs,
            "duration" to durationMs,
            "rotation" to rotation.name,
            "type" to type.name,
            "pipApplied" to pipApplied,
            "additional_audio_source_uri" to additionalAudioSourceUri.toString(),
            "containsAudio" to containsAudio
    )

    fun asVideoRecordRange(): VideoRecordRange {
        return VideoRecordRange(
                durationMs = durationMs,
                speed = Speed.X1.value,
                sourceUri = sourceUri,
                playFromMs = fromPositionMs,
                playToMs = toPositionMs,
                rotation = rotation,
                type = type,
                pipApplied = pipApplied,
                additionalAudioSourceUri = additionalAudioSourceUri,
                containsAudio = containsAudio
        )
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(sourceUri, flags)
        parcel.writeLong(fromPositionMs)
        parcel.writeLong(toPositionMs)
        parcel.writeLong(durationMs)
        // Enums travel as their names, so renaming a Rotation or VideoSourceType constant breaks
        // reading parcels written before the rename.
        parcel.writeString(rotation.name)
        parcel.writeString(type.name)
        // The flag is stored as 1 or 0, and the reader treats any non-zero int as true.
        parcel.writeInt(if (pipApplied) 1 else 0)
        parcel.writeParcelable(additionalAudioSourceUri, flags)
        parcel.writeInt(if (containsAudio) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<SerializableVideoSource> {
        override fun createFromParcel(parcel: Parcel): SerializableVideoSource {
            return SerializableVideoSource(
                    sourceUri = parcel.readParcelable<Uri>(SerializableVideoSource::class.java.classLoader)!!,
                    fromPositionMs = parcel.readLong(),
                    toPositionMs = parcel.readLong(),
                    durationMs = parcel.readLong(),
                    rotation = Rotation.valueOf(parcel.readString()!!),
                    type = VideoSourceType.valueOf(parcel.readString()!!),
                    pipApplied = parcel.readInt() != 0,
                    additionalAudioSourceUri = parcel.readParcelable<Uri>(SerializableVideoSource::class.java.classLoader)!!,
                    containsAudio = parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<SerializableVideoSource?> {
            return arrayOfNulls(size)
        }
    }
}
