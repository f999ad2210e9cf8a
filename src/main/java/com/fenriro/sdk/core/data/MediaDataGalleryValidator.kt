package com.fenriro.sdk.core.data

import android.net.Uri

/**
 * Checks whether a media item of the gallery can be used.
 */
interface MediaDataGalleryValidator {
    fun getValidationResult(uri: Uri): MediaValidationResultType
}
