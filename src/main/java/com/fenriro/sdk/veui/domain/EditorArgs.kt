/*
 * Carries the editor's start arguments and flattens them into a Parcel field by field.
 */
package com.fenriro.sdk.veui.domain

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.ve.domain.VideoRangeList

data class EditorArgs(
    val videoRanges: VideoRangeList,
    val saveDrafts: Boolean = true,
    val pipApplied: Boolean,
    val enableRecordingWithoutMask: Boolean,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Fields are written in a fixed order that createFromParcel reads back exactly, and each
     * boolean goes out as an int of 1 or 0.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(videoRanges, flags)
        parcel.writeInt(if (saveDrafts) 1 else 0)
        parcel.writeInt(if (pipApplied) 1 else 0)
        parcel.writeInt(if (enableRecordingWithoutMask) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<EditorArgs> {
        /**
         * The video ranges are read with this class's loader, and the non-null assertion throws if
         * a null was written.
         */
        override fun createFromParcel(parcel: Parcel) = EditorArgs(
            videoRanges = parcel.readParcelable<VideoRangeList>(
                EditorArgs::class.java.classLoader
            )!!,
            saveDrafts = parcel.readInt() != 0,
            pipApplied = parcel.readInt() != 0,
            enableRecordingWithoutMask = parcel.readInt() != 0,
        )

        override fun newArray(size: Int): Array<EditorArgs?> {
            return arrayOfNulls(size)
        }
    }
}
