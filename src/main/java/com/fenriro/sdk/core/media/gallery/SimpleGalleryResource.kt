package com.fenriro.sdk.core.media.gallery

import android.net.Uri
import com.fenriro.sdk.core.data.MediaValidationResultType

/**
 * A media item of the device gallery.
 */
sealed class SimpleGalleryResource {
    abstract val sourceUri: Uri
    abstract val albumName: String
    abstract val validationResultType: MediaValidationResultType
}

data class Video(
    override val sourceUri: Uri,
    override val albumName: String,
    override val validationResultType: MediaValidationResultType,
    val duration: Long
) : SimpleGalleryResource()

data class Picture(
    override val sourceUri: Uri,
    override val albumName: String,
    override val validationResultType: MediaValidationResultType
) : SimpleGalleryResource()
