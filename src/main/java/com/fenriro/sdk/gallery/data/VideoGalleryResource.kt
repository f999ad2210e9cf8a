/*
 * Represents a gallery video as VideoDetails, holding its duration, size, mime type, audio flags,
 * rotation and a mutable play range. Equality and hashing come from GalleryResource rather than
 * from these fields.
 */
package com.fenriro.sdk.gallery.data

import android.net.Uri
import com.fenriro.sdk.core.Rotation
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.media.VideoDetails

data class VideoGalleryResource(
    override val durationMs: Long,
    override val speed: Float,
    override val sourceUri: Uri,
    override var album: String = "Others",
    override val height: Int,
    override val width: Int,
    override val mimeType: String,
    override var playFromMs: Long = 0L,
    override var playToMs: Long = durationMs,
    override var rotation: Rotation = Rotation.ROTATION_0,
    override val validationResult: MediaValidationResultType?,
    override val type: VideoSourceType = VideoSourceType.GALLERY,
    override var imageSourceUri: Uri? = null,
    override val pipApplied: Boolean,
    override val additionalAudioSourceUri: Uri = Uri.EMPTY,
    override val additionalAudioSourceVolume: Float = 1f,
    override val containsAudio: Boolean
) : VideoDetails, GalleryResource() {

    /**
     * Returns the full durationMs, not the trimmed length playToMs minus playFromMs.
     */
    override fun provideDuration() = durationMs

    // Equality is defined by GalleryResource, not by the data class fields
    override fun equals(other: Any?): Boolean = super.equals(other)

    /**
     * Delegated together with equals so that any two resources GalleryResource counts as equal
     * also hash the same, whatever their fields.
     */
    override fun hashCode(): Int = super.hashCode()
}
