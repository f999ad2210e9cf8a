package com.fenriro.sdk.core.data

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver

/**
 * Validates a media item with the validator of its kind, chosen by its MIME type.
 */
class MediaDataGalleryValidationWrapper(
    private val context: Context,
    private val videoValidator: MediaDataGalleryValidator,
    private val imageValidator: MediaDataGalleryValidator
) {

    /**
     * An item whose MIME type is unknown or of no supported kind is UNSUPPORTED_FORMAT.
     */
    fun validate(uri: Uri): MediaValidationResultType {
        val mime = uri.getMimeTypeByContentResolver(context) ?: return MediaValidationResultType.UNSUPPORTED_FORMAT
        return when (SupportedMediaResourceType.findTypeByMimeType(mime)) {
            SupportedMediaResourceType.VIDEO -> videoValidator.getValidationResult(uri)
            SupportedMediaResourceType.PICTURE -> imageValidator.getValidationResult(uri)
            null -> MediaValidationResultType.UNSUPPORTED_FORMAT
        }
    }
}
