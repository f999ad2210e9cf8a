package com.fenriro.sdk.core

/**
 * Media the SDK can take as a source, with the MIME types accepted for each.
 */
enum class SupportedMediaResourceType(val supportedFormats: Set<String>) {
    VIDEO(
        setOf("video/mp4", "video/3gpp", "video/quicktime", "video/webm", "video/x-matroska")
    ),
    PICTURE(
        setOf("image/jpeg", "image/png", "image/webp", "image/heic", "image/heif", "image/bmp")
    );

    companion object {
        /**
         * Returns null for a MIME type no type accepts.
         */
        fun findTypeByMimeType(mimeType: String): SupportedMediaResourceType? =
            values().firstOrNull { mimeType.lowercase() in it.supportedFormats }
    }
}
