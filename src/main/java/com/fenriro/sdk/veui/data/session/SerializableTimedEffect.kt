/*
 * Holds one timed effect's timeline start, duration and descriptive fields, and moves them through
 * an Android Parcel. writeToParcel and CREATOR.createFromParcel are a matched pair: the reader
 * takes values back in exactly the order the writer put them in. Adding, removing or reordering a
 * field must therefore be done in both places, or every later value is read from the wrong slot.
 */
package com.fenriro.sdk.veui.data.session

import android.os.Parcel
import android.os.ParcelUuid
import android.os.Parcelable

data class SerializableTimedEffect(
    val drawableClassName: String,
    override val startOnTimelineMs: Long,
    override val effectDurationMs: Long,
    val name: String,
    val uri: String,
    val timelineIndex: Int,
    val type: Int,
    val additionalInfo: String,
    val uuid: ParcelUuid,
) : SerializableEffect, Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(drawableClassName)
        parcel.writeLong(startOnTimelineMs)
        parcel.writeLong(effectDurationMs)
        parcel.writeString(name)
        parcel.writeString(uri)
        parcel.writeInt(timelineIndex)
        parcel.writeInt(type)
        parcel.writeString(additionalInfo)
        // writeParcelable stores the class name ahead of the UUID, which is why the reader passes
        // a class loader to rebuild it.
        parcel.writeParcelable(uuid, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<SerializableTimedEffect> {
        override fun createFromParcel(parcel: Parcel): SerializableTimedEffect {
            // Each readString result is cast to a non-null String, so a null in the stream throws
            // instead of producing an effect.
            return SerializableTimedEffect(
                drawableClassName = parcel.readString() as String,
                startOnTimelineMs = parcel.readLong(),
                effectDurationMs = parcel.readLong(),
                name = parcel.readString() as String,
                uri = parcel.readString() as String,
                timelineIndex = parcel.readInt(),
                type = parcel.readInt(),
                additionalInfo = parcel.readString() as String,
                uuid = parcel.readParcelable<ParcelUuid>(SerializableTimedEffect::class.java.classLoader) as ParcelUuid,
            )
        }

        override fun newArray(size: Int): Array<SerializableTimedEffect?> {
            return arrayOfNulls(size)
        }
    }

}
