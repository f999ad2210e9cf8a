/*
 * Groups video sources with a list of transition names and exposes them as JSON, as
 * VideoRecordRange values, or as a Parcel. The JSON form carries only the sources, so transitions
 * are not part of it.
 */
package com.fenriro.sdk.veui.data.session

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.ve.domain.VideoRecordRange
import org.json.JSONObject

data class SerializableVideoPlaylist(
    val sources: List<SerializableVideoSource>,
    val transitions: List<String>
) : Parcelable {
    fun asJson(): JSONObject = JSONObject(
        mapOf(
            "sources" to sources.map { it.create() }.toTypedArray()
        )
    )

    fun asVideoRecordsList(): List<VideoRecordRange> = sources.map { it.asVideoRecordRange() }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The count goes first so createFromParcel knows how many sources to read. Each source is
        // written inline with no class header, which matches the reader's direct call to
        // SerializableVideoSource.CREATOR.
        parcel.writeInt(sources.size)
        sources.forEach { serializableVideoSource ->
            serializableVideoSource.writeToParcel(parcel, flags)
        }
        parcel.writeStringList(transitions)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SerializableVideoPlaylist> {
        override fun createFromParcel(parcel: Parcel): SerializableVideoPlaylist {
            return SerializableVideoPlaylist(
                sources = MutableList(size = parcel.readInt()) {
                    SerializableVideoSource.CREATOR.createFromParcel(parcel)
                },
                transitions = parcel.createStringArrayList() as List<String>
            )
        }

        override fun newArray(size: Int): Array<SerializableVideoPlaylist?> {
            return arrayOfNulls(size)
        }
    }
}
