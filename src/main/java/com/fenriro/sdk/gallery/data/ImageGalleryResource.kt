/*
 * Describes an image in the gallery as a data class that can cross a Parcel. Duration is always 0,
 * and equality uses the base class's URI-derived id rather than a field-by-field comparison.
 */
package com.fenriro.sdk.gallery.data

import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import com.fenriro.sdk.core.data.MediaValidationResultType

data class ImageGalleryResource(
    override val sourceUri: Uri,
    override var album: String = "Others",
    override val height: Int,
    override val width: Int,
    override val mimeType: String,
    override val validationResult: MediaValidationResultType?
) : GalleryResource(), Parcelable {

    override fun provideDuration(): Long {
        return 0
    }

    /**
     * Overriding replaces the data-class generated equals, so copies with a different album or
     * size but the same URI still compare equal and hash alike.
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

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeParcelable(sourceUri, flags)
            writeString(album)
            writeInt(height)
            writeInt(width)
            writeString(mimeType)
            // A 1 or 0 flag comes before the name so that a null result can be written;
            // createFromParcel reads the flag first.
            validationResult?.let {
                writeInt(1)
                writeString(validationResult.name)
            } ?: run {
                writeInt(0)
            }
        }
    }

    companion object CREATOR : Parcelable.Creator<ImageGalleryResource> {
        override fun createFromParcel(parcel: Parcel): ImageGalleryResource {
            return ImageGalleryResource(
                parcel.readParcelable(ImageGalleryResource::class.java.classLoader)!!,
                parcel.readString()!!,
                parcel.readInt(),
                parcel.readInt(),
                parcel.readString()!!,
                if (parcel.readInt() == 0) {
                    null
                } else {
                    MediaValidationResultType.valueOf(parcel.readString()!!)
                }
            )
        }

        override fun newArray(size: Int): Array<ImageGalleryResource?> {
            return arrayOfNulls(size)
        }
    }
}
