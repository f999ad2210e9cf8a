/*
 * Decides whether a Uri points to a supported picture, using the MIME type the content resolver
 * reports, and caches each decision per Uri in a map for the validator's lifetime.
 * getValidationResult answers Uri.EMPTY without a lookup. For any other Uri it reads or fills the
 * cache through validateImage, then logs the Uri, MIME type, result and elapsed milliseconds.
 */
package com.fenriro.sdk.pe.gallery

import android.content.Context
import android.net.Uri
import android.os.SystemClock
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.data.MediaDataGalleryValidator
import com.fenriro.sdk.core.data.MediaValidationResultType
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.getMimeTypeByContentResolver

class PhotoEditorImageGalleryValidator(private val context: Context) : MediaDataGalleryValidator {

    private val validationResults: MutableMap<Uri, MediaValidationResultType> =
        mutableMapOf()

    override fun getValidationResult(uri: Uri): MediaValidationResultType {
        val startTime = SystemClock.elapsedRealtime()
        val result: MediaValidationResultType = when (uri) {
            Uri.EMPTY -> MediaValidationResultType.UNSUPPORTED_FORMAT
            else -> run {
                validationResults.getOrPut(uri) { validateImage(uri) }
            }
        }
        // The MIME type is looked up again here for the log line, even when the result came from
        // the cache.
        val mime = uri.getMimeTypeByContentResolver(context)
        SdkLogger.debug(
            "MediaGalleryValidator",
            "Validate image = $uri, mime = $mime, result = $result, time = ${SystemClock.elapsedRealtime() - startTime}"
        )
        return result
    }

    private fun validateImage(uri: Uri): MediaValidationResultType {
        val mime = uri.getMimeTypeByContentResolver(context)
        return when {
            mime == null -> MediaValidationResultType.UNSUPPORTED_FORMAT
            // A MIME type that maps to any type other than PICTURE is rejected the same way as a
            // missing one.
            SupportedMediaResourceType.findTypeByMimeType(mime) != SupportedMediaResourceType.PICTURE -> MediaValidationResultType.UNSUPPORTED_FORMAT
            else -> {
                MediaValidationResultType.VALID_FILE
            }
        }
    }

}
