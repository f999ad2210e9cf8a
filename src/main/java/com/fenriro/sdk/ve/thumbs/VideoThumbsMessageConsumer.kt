package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.ParcelUuid
import android.util.Log

/**
 * Receives the results of a ThumbCollectorThread on the main thread.
 */
interface VideoThumbsMessageConsumer {

    fun handleVideoThumbsCollectionError(e: Throwable) {
        Log.w("VideoThumbs", "Cannot collect thumbnails", e)
    }

    fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta)

    /**
     * Every thumbnail of each video, in time order; places not collected yet show the video's
     * first frame.
     */
    fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>)
}
