package com.fenriro.sdk.ve.thumbs

import android.net.Uri
import android.os.ParcelUuid

/**
 * Thumbnails wanted for a timeline: one every maxTotalDurationMs / numImagesPerScreen ms of each
 * video's durationRange.
 */
data class ThumbRequestParams(
    val thumbsConfig: ThumbsConfig,
    val videoRequests: List<ThumbVideoRequestParams>
) {

    /**
     * With isTrimmerSingleFrameClipping every thumbnail of a video shows its first frame.
     */
    data class ThumbsConfig(
        val imageWidth: Int,
        val imageHeight: Int,
        val numImagesPerScreen: Double,
        val maxTotalDurationMs: Long,
        val isTrimmerSingleFrameClipping: Boolean
    ) {
        /**
         * Example: 10000 ms per screen and 10 images give 1000.
         */
        val thumbDurationMs: Long
            get() = (maxTotalDurationMs / numImagesPerScreen).toLong().coerceAtLeast(1L)
    }

    data class ThumbVideoRequestParams(
        val mediaId: ParcelUuid,
        val uri: Uri,
        val durationRange: LongRange
    )
}
