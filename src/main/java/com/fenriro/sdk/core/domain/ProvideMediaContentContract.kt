/*
 * Passes a caller-built Intent straight to the activity and reads the picked Uris back from the
 * result. The companion writes request settings into a Bundle and reads them back into Params,
 * which the receiving screen uses. The result is null unless the activity finishes with RESULT_OK
 * and returns the Uri list.
 */
package com.fenriro.sdk.core.domain

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.os.bundleOf
import com.fenriro.sdk.core.SupportedMediaResourceType
import com.fenriro.sdk.core.ext.supportsEditorV2
import com.fenriro.sdk.core.media.MediaType

class ProvideMediaContentContract : ActivityResultContract<Intent, List<Uri>?>() {

    companion object {
        const val EXTRA_MEDIA_CONTENT_REQUEST = "EXTRA_MEDIA_CONTENT_REQUEST"
        const val EXTRA_MEDIA_CONTENT_RESULT = "EXTRA_MEDIA_CONTENT_RESULT"
        private const val EXTRA_MEDIA_REQUEST_MODE = "EXTRA_MEDIA_REQUEST_MODE"
        private const val EXTRA_MEDIA_TYPE = "EXTRA_MEDIA_TYPE"
        private const val EXTRA_MEDIA_DATA_MAX_COUNT = "EXTRA_MEDIA_DATA_MAX_COUNT"
        private const val EXTRA_MEDIA_DATA_MIN_COUNT = "EXTRA_MEDIA_DATA_MIN_COUNT"
        private const val EXTRA_MEDIA_SUPPORTED_FORMATS = "EXTRA_MEDIA_SUPPORTED_FORMATS"
        const val DEFAULT_MIN_ITEMS_COUNT = 1

        /**
         * The defaults ask for exactly one image or video in any supported picture or video
         * format. The mode, type list and format set go into the Bundle as Serializable values.
         * The editor flag uses a literal key, not one of the constants above.
         */
        fun createBundle(
            mode: OpenGalleryMode,
            types: List<MediaType> = listOf(MediaType.Video, MediaType.Image),
            maxCount: Int = DEFAULT_MIN_ITEMS_COUNT,
            minCount: Int = DEFAULT_MIN_ITEMS_COUNT,
            supportedFormats: Set<String> = SupportedMediaResourceType.PICTURE.supportedFormats + SupportedMediaResourceType.VIDEO.supportedFormats,
            supportsEditorV2: Boolean
        ): Bundle = bundleOf(
            EXTRA_MEDIA_REQUEST_MODE to mode,
            EXTRA_MEDIA_TYPE to types,
            EXTRA_MEDIA_DATA_MAX_COUNT to maxCount,
            EXTRA_MEDIA_DATA_MIN_COUNT to minCount,
            EXTRA_MEDIA_SUPPORTED_FORMATS to supportedFormats,
            "EXTRA_USE_EDITOR_V2" to supportsEditorV2
        )

        fun obtainParams(bundle: Bundle): Params {
            val minItemsCount = bundle.getInt(EXTRA_MEDIA_DATA_MIN_COUNT, DEFAULT_MIN_ITEMS_COUNT)
            // The literal 1 matches DEFAULT_MIN_ITEMS_COUNT, so a Bundle with neither count reads
            // as min 1, max 1 and passes the check.
            val maxItemsCount = bundle.getInt(EXTRA_MEDIA_DATA_MAX_COUNT, 1)
            // Example: minCount 3 with maxCount 2 throws here, before any other value is read.
            if (maxItemsCount < minItemsCount) {
                throw IllegalArgumentException("Wrong params on media request. maxCount must be more or equal to minCount")
            }
            // The mode cast is non-nullable, so a Bundle without a mode throws. Missing or
            // mistyped types and formats become empty lists instead. The format Set written by
            // createBundle is read back as a Collection and copied into a List.
            return Params(
                mode = bundle.getSerializable(EXTRA_MEDIA_REQUEST_MODE) as OpenGalleryMode,
                types = (bundle.getSerializable(EXTRA_MEDIA_TYPE) as? List<MediaType>).orEmpty(),
                maxCount = maxItemsCount,
                minCount = minItemsCount,
                supportedFormats = (bundle.getSerializable(EXTRA_MEDIA_SUPPORTED_FORMATS) as? Collection<String>)?.toList().orEmpty(),
                supportsEditorV2 = bundle.supportsEditorV2()
            )
        }
    }

    /**
     * The input Intent is used unchanged, so the caller must already have placed the request
     * Bundle in it.
     */
    override fun createIntent(context: Context, input: Intent) = input

    override fun parseResult(resultCode: Int, intent: Intent?) =
        if (resultCode == Activity.RESULT_OK && intent != null) {
            // If the result Intent has no Uri list under EXTRA_MEDIA_CONTENT_RESULT, this is null
            // even on RESULT_OK.
            intent.getParcelableArrayListExtra<Uri>(EXTRA_MEDIA_CONTENT_RESULT)?.toList()
        } else {
            null
        }

    data class Params(
        val mode: OpenGalleryMode,
        val types: List<MediaType>,
        val maxCount: Int,
        val minCount: Int,
        val supportedFormats: List<String>,
        val supportsEditorV2: Boolean
    )

}
