/*
 * Turns the collector thread's meta, thumbnail and error results into messages on the main looper
 * and hands each one to the consumer there, in the order they were sent.
 */
package com.fenriro.sdk.ve.thumbs

import android.graphics.Bitmap
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.ParcelUuid

/**
 * Hands the results of the collector thread to the consumer on the main thread.
 */
class VideoThumbsMessageHandler(
    private val consumer: VideoThumbsMessageConsumer
) : Handler(Looper.getMainLooper()) {

    /**
     * May be called from any thread; only the consumer call waits for the main thread.
     */
    fun sendMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        sendMessage(obtainMessage(MSG_META, meta))
    }

    fun sendThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
        sendMessage(obtainMessage(MSG_THUMBNAILS, data))
    }

    fun sendError(e: Throwable) {
        sendMessage(obtainMessage(MSG_ERROR, e))
    }

    @Suppress("UNCHECKED_CAST")
    override fun handleMessage(msg: Message) {
        // The casts hold because each send method pairs its code with one type; other codes are
        // ignored.
        when (msg.what) {
            MSG_META -> consumer.handleVideoThumbsMeta(msg.obj as ThumbCollectorThread.ResultVideoThumbsMeta)
            MSG_THUMBNAILS -> consumer.handleThumbnails(msg.obj as Map<ParcelUuid, List<Bitmap>>)
            MSG_ERROR -> consumer.handleVideoThumbsCollectionError(msg.obj as Throwable)
        }
    }

    private companion object {
        const val MSG_META = 1
        const val MSG_THUMBNAILS = 2
        const val MSG_ERROR = 3
    }
}
