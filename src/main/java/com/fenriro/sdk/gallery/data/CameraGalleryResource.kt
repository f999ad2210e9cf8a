/*
 * Represents the camera entry of a gallery as a GalleryResource that can be passed through a
 * Parcel. Every field has a default, duration is always 0, and equality comes from the base
 * class's URI-derived id.
 */
package com.fenriro.sdk.gallery.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.core.data.MediaValidationResultType

class CameraGalleryResource(
    override val sourceUri: Uri = Uri.EMPTY,
    override var album: String = "Camera",
    override val height: Int = 0,
    override val width: Int = 0,
    override val mimeType: String = "Camera",
    override val validationResult: MediaValidationResultType = MediaValidationResultType.CAMERA,
) : GalleryResource(), Parcelable {

    override fun provideDuration(): Long {
        return 0
    }

    /**
     * Delegates to GalleryResource, so two camera entries with the same source URI are equal
     * whatever their other fields are; instances built with the default Uri.EMPTY are all equal.
     */
    override fun equals(other: Any?): Boolean {
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return super.hashCode()
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Field order here must match createFromParcel; the enum is stored by name, so renaming a
     * constant breaks reading it back.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeParcelable(sourceUri, flags)
            writeString(album)
            writeInt(height)
            writeInt(width)
            writeString(mimeType)
            writeString(validationResult.name)
        }
    }

    companion object CREATOR : Parcelable.Creator<CameraGalleryResource> {
        override fun createFromParcel(parcel: Parcel): CameraGalleryResource {
            return CameraGalleryResource(
                parcel.readParcelable(CameraGalleryResource::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                MediaValidationResultType.valueOf(parcel.readString()!!)
            )
        }

        override fun newArray(size: Int): Array<CameraGalleryResource?> {
            return arrayOfNulls(size)
        }
    }
}
