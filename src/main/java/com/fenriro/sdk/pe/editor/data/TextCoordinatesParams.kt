/*
 * Holds a text box's position, size, scale and rotation and passes it between Android components
 * as a Parcelable. centerX and centerY are computed on each read: x = 10 and width = 40 give
 * centerX = 30.
 */
package com.fenriro.sdk.pe.editor.data

import android.os.Parcel
import android.os.Parcelable

data class TextCoordinatesParams(
    val x: Float = 0f,
    val y: Float = 0f,
    val width: Float = 0f,
    val height: Float = 0f,
    val scale: Float = 1f,
    val rotation: Float = 0f
) : Parcelable {

    val centerX: Float
        get() = x + width / 2
    val centerY: Float
        get() = y + height / 2

    /**
     * Fields are written in constructor order, and createFromParcel reads them back by position in
     * that same order, so reordering either side silently swaps values.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeFloat(x)
        parcel.writeFloat(y)
        parcel.writeFloat(width)
        parcel.writeFloat(height)
        parcel.writeFloat(scale)
        parcel.writeFloat(rotation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TextCoordinatesParams> {
        override fun createFromParcel(parcel: Parcel): TextCoordinatesParams {
            return TextCoordinatesParams(
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat(),
                parcel.readFloat()
            )
        }

        override fun newArray(size: Int): Array<TextCoordinatesParams?> {
            return arrayOfNulls(size)
        }
    }
}
