/*
 * Collects video thumbnails on its own HandlerThread; ThumbCollectorHandler turns calls into
 * messages, so the fields here are touched only on this thread. setRequestParams must come first,
 * because each collect call returns at once while params is null. Frames are cached per media id
 * across params with an equal thumbsConfig: the first frame in firstFrames, and the other frames
 * by slot index in thumbs. Every collect call ends in publish, which sends a full slot list per
 * video to messageHandler for the main thread. shutdown drops the caches and ends the looper.
 */
package com.fenriro.sdk.ve.thumbs

import android.content.Context
import android.graphics.Bitmap
import android.media.MediaMetadataRetriever
import android.os.HandlerThread
import android.os.ParcelUuid
import java.util.concurrent.TimeUnit

/**
 * Collects video thumbnails in the background; results go to messageHandler.
 */
class ThumbCollectorThread(
    private val context: Context,
    private val messageHandler: VideoThumbsMessageHandler
) : HandlerThread(THREAD_NAME) {

    /**
     * Thumbnails are thumbWidth x thumbHeight, each standing for thumbDurationMs of a video;
     * thumbsCount tells how many each video has.
     */
    data class ResultVideoThumbsMeta(
        val thumbWidth: Int,
        val thumbHeight: Int,
        val thumbDurationMs: Long,
        val thumbsCount: Map<ParcelUuid, Int>
    )

    /**
     * Null before the first setRequestParams and after shutdown.
     */
    private var params: ThumbRequestParams? = null
    private val firstFrames = mutableMapOf<ParcelUuid, Bitmap>()
    /**
     * Slot i of a video covers the time durationRange.first + i * thumbDurationMs.
     */
    private val thumbs = mutableMapOf<ParcelUuid, MutableMap<Int, Bitmap>>()

    /**
     * start must come before looper; HandlerThread's looper getter waits until the thread has made
     * its looper.
     */
    fun startAndGetHandler(): ThumbCollectorHandler {
        start()
        return ThumbCollectorHandler(looper, this)
    }

    internal fun setRequestParams(newParams: ThumbRequestParams) {
        val config = newParams.thumbsConfig
        // Collected thumbnails stay valid while their size and spacing stay the same.
        if (params?.thumbsConfig != config) {
            thumbs.clear()
            firstFrames.clear()
        }
        params = newParams
        // Meta is sent on every call, even when the config is unchanged; with a repeated mediaId,
        // associate keeps the last request's count.
        messageHandler.sendMeta(
            ResultVideoThumbsMeta(
                config.imageWidth,
                config.imageHeight,
                config.thumbDurationMs,
                newParams.videoRequests.associate { it.mediaId to thumbsCount(it, config) }
            )
        )
    }

    internal fun collectFirstFrames() {
        val current = params ?: return
        current.videoRequests.forEach { request ->
            if (!firstFrames.containsKey(request.mediaId)) {
                // A frame that cannot be read is not stored, so the next call tries it again.
                frameAt(request, request.durationRange.first, current.thumbsConfig)?.let {
                    firstFrames[request.mediaId] = it
                }
            }
        }
        publish(current)
    }

    /**
     * ranges are source times, one per video of the params.
     */
    internal fun collectRanges(ranges: List<LongRange>) {
        val current = params ?: return
        val config = current.thumbsConfig
        if (config.isTrimmerSingleFrameClipping) return publish(current)
        current.videoRequests.forEachIndexed { index, request ->
            val range = ranges.getOrNull(index) ?: return@forEachIndexed
            if (range.isEmpty()) return@forEachIndexed
            val collected = thumbs.getOrPut(request.mediaId) { mutableMapOf() }
            // Example: durationRange 2000..12000, thumbDurationMs 1000 and range 4500..7200 give
            // first 2 and last 5; a range ending before 2000 gives a negative last and an empty
            // loop.
            val first = ((range.first - request.durationRange.first) / config.thumbDurationMs).toInt().coerceAtLeast(0)
            val last = ((range.last - request.durationRange.first) / config.thumbDurationMs).toInt()
                .coerceAtMost(thumbsCount(request, config) - 1)
            for (thumbIndex in first..last) {
                if (collected.containsKey(thumbIndex)) continue
                // A slot's frame is taken at its start, for example slot 2 at 4000 ms here.
                val timeMs = request.durationRange.first + thumbIndex * config.thumbDurationMs
                frameAt(request, timeMs, config)?.let { collected[thumbIndex] = it }
            }
        }
        publish(current)
    }

    internal fun shutdown() {
        params = null
        thumbs.clear()
        firstFrames.clear()
        quitSafely()
    }

    private fun publish(current: ThumbRequestParams) {
        val data = current.videoRequests.associate { request ->
            val first = firstFrames[request.mediaId]
            val collected = thumbs[request.mediaId].orEmpty()
            // A slot stands in with another frame of its video, so that later thumbnails keep their places.
            val standIn = first ?: collected.values.firstOrNull()
            // When a video has no frame at all, mapNotNull leaves its list empty; otherwise the
            // list has thumbsCount entries.
            request.mediaId to (0 until thumbsCount(request, current.thumbsConfig)).mapNotNull { index ->
                collected[index] ?: standIn
            }
        }
        messageHandler.sendThumbnails(data)
    }

    /**
     * Example: 0..4500 ms with a thumbnail every 1000 ms gives 5.
     */
    private fun thumbsCount(request: ThumbRequestParams.ThumbVideoRequestParams, config: ThumbRequestParams.ThumbsConfig): Int {
        val length = (request.durationRange.last - request.durationRange.first).coerceAtLeast(0L)
        // Ceiling division with a floor of 1: 0..4000 at 1000 gives 4, 0..4001 gives 5, and 0..0
        // gives 1.
        return ((length + config.thumbDurationMs - 1) / config.thumbDurationMs).toInt().coerceAtLeast(1)
    }

    /**
     * A new retriever is used for each frame and released in finally; a failure is reported to
     * messageHandler and yields null, so the loops go on with the next slot.
     */
    private fun frameAt(request: ThumbRequestParams.ThumbVideoRequestParams, timeMs: Long, config: ThumbRequestParams.ThumbsConfig): Bitmap? {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, request.uri)
            // OPTION_CLOSEST_SYNC returns the sync frame nearest to timeMs, which may lie before
            // or after it.
            val frame = retriever.getFrameAtTime(
                TimeUnit.MILLISECONDS.toMicros(timeMs),
                MediaMetadataRetriever.OPTION_CLOSEST_SYNC
            ) ?: return null
            scaleToFill(frame, config.imageWidth, config.imageHeight)
        } catch (e: Exception) {
            messageHandler.sendError(e)
            null
        } finally {
            runCatching { retriever.release() }
        }
    }

    /**
     * Scales the frame to cover width x height and crops the middle.
     */
    private fun scaleToFill(frame: Bitmap, width: Int, height: Int): Bitmap {
        if (width <= 0 || height <= 0) return frame
        // Example: 1920x1080 into 100x100 uses scale 100/1080, giving 177x100 and a crop 38 px
        // from the left; coerceAtLeast keeps float truncation from yielding 99 px.
        val scale = maxOf(width.toFloat() / frame.width, height.toFloat() / frame.height)
        val scaled = Bitmap.createScaledBitmap(
            frame,
            (frame.width * scale).toInt().coerceAtLeast(width),
            (frame.height * scale).toInt().coerceAtLeast(height),
            true
        )
        val result = Bitmap.createBitmap(scaled, (scaled.width - width) / 2, (scaled.height - height) / 2, width, height)
        // createScaledBitmap may return frame, and createBitmap may return scaled, so only bitmaps
        // that are not the result are recycled.
        if (scaled !== frame && scaled !== result) scaled.recycle()
        if (frame !== result) frame.recycle()
        return result
    }

    private companion object {
        const val THREAD_NAME = "ThumbCollectorThread"
    }
}
