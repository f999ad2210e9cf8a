package com.fenriro.sdk.core.media

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Names for media files made by the SDK.
 */
class MediaFileNameHelper {

    /**
     * The current time to the millisecond, e.g. "20240131_154501_123".
     */
    fun generateTimestampName(): String =
        SimpleDateFormat(TIMESTAMP_PATTERN, Locale.US).format(Date())

    /**
     * A name that stays the same for objects with the same hash code.
     */
    fun generateHashName(hashCodeProducer: Any): String =
        Integer.toHexString(hashCodeProducer.hashCode())

    private companion object {
        const val TIMESTAMP_PATTERN = "yyyyMMdd_HHmmss_SSS"
    }
}
