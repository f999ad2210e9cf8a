/*
 * Base type for gallery media whose identity is a stable id derived from the source URI.
 * Subclasses supply the fields and the duration; equals and hashCode both use provideThumbId, so
 * they stay consistent.
 */
package com.fenriro.sdk.gallery.data

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.data.MediaValidationResultType
import java.util.UUID

abstract class GalleryResource {

    abstract val sourceUri: Uri
    abstract val album: String
    abstract val height: Int
    abstract val width: Int
    abstract val mimeType: String
    abstract val validationResult: MediaValidationResultType?
    abstract fun provideDuration(): Long

    /**
     * Name-based UUID from the URI string's bytes: the same URI always yields the same id, across
     * instances and parcelling.
     */
    fun provideThumbId(): ParcelUuid = ParcelUuid(UUID.nameUUIDFromBytes(sourceUri.toString().toByteArray()))

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is GalleryResource) return false

        return provideThumbId() == other.provideThumbId()
    }

    /**
     * Compute hashCode with help [provideThumbId] method result.
     * Thumbnail id unique for Android resources
     */
    override fun hashCode() = provideThumbId().hashCode()

}
