/*
 * Holds the editor start arguments built around an editor session and writes them to a Parcel.
 */
package com.fenriro.sdk.veui.domain

import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.veui.data.session.EditorSessionV2

data class EditorArgsV2(
    val session: EditorSessionV2,
    val saveDrafts: Boolean = true,
    val enableRecordingWithoutMask: Boolean,
) : Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The session is written inline rather than through writeParcelable, so reading must start
        // with EditorSessionV2.CREATOR and then take the two flags in this same order.
        session.writeToParcel(parcel, flags)
        parcel.writeInt(if (saveDrafts) 1 else 0)
        parcel.writeInt(if (enableRecordingWithoutMask) 1 else 0)
    }

    companion object CREATOR : Parcelable.Creator<EditorArgsV2> {
        override fun createFromParcel(parcel: Parcel) = EditorArgsV2(
            session = EditorSessionV2.CREATOR.createFromParcel(parcel),
            saveDrafts = parcel.readInt() != 0,
            enableRecordingWithoutMask = parcel.readInt() != 0,
        )

        override fun newArray(size: Int): Array<EditorArgsV2?> {
            return arrayOfNulls(size)
        }
    }
}
