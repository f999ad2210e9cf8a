/*
 * Keeps timeline thumbnails in step with the editor's clips by running one background thumbnail
 * collector and feeding it requests. Setting thumb params stores a config and scale, then starts
 * the collector if needed, sends one request per clip and asks for first frames. After that, each
 * load call works out a window around the player position and sends one collect range per clip.
 * Results come back through the consumer, which publishes metadata as LiveData events and bitmaps
 * on a replaying flow. Stopping shuts the thread down, and the next update starts a new one.
 */
package com.fenriro.sdk.veui.ui.editing

import android.content.Context
import android.graphics.Bitmap
import android.os.ParcelUuid
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.thumbs.ThumbCollectorHandler
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.ve.thumbs.ThumbRequestParams
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageConsumer
import com.fenriro.sdk.ve.thumbs.VideoThumbsMessageHandler
import com.fenriro.sdk.veui.data.EditorConfig
import com.fenriro.sdk.veui.data.ThumbParams
import kotlin.math.ceil
import kotlin.math.roundToLong
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow

internal class ThumbsHelper(
    private val editorConfig: EditorConfig,
    private val context: Context,
) {
    /**
     * Created lazily by createTimelineThumbCollector and cleared by stopVideoThumbsThread; while
     * it is null, no send calls run.
     */
    private var timelineThumbsCollectorHandler: ThumbCollectorHandler? = null
    private var timelineThumbsConfig: ThumbRequestParams.ThumbsConfig? = null
    /**
     * Receives messages from the collector thread and routes metadata to _timelineThumbParams and
     * bitmaps to timelineThumbsData.
     */
    private val timelineThumbsCollectorConsumer = object : VideoThumbsMessageConsumer {
        override fun handleVideoThumbsCollectionError(e: Throwable) {
            super.handleVideoThumbsCollectionError(e)
        }

        override fun handleVideoThumbsMeta(result: ThumbCollectorThread.ResultVideoThumbsMeta) {
            _timelineThumbParams.value = Event(result)
        }

        override fun handleThumbnails(data: Map<ParcelUuid, List<Bitmap>>) {
            timelineThumbsData.tryEmit(data)
        }
    }

    private val _timelineThumbParams: MutableLiveData<Event<ThumbCollectorThread.ResultVideoThumbsMeta>> =
        MutableLiveData<Event<ThumbCollectorThread.ResultVideoThumbsMeta>>()

    val timelineThumbParams: LiveData<Event<ThumbCollectorThread.ResultVideoThumbsMeta>>
        get() = _timelineThumbParams

    /**
     * With replay = 1, the buffer holds one map, and DROP_OLDEST makes tryEmit always succeed; a
     * collector that subscribes later still gets the latest map.
     */
    val timelineThumbsData = MutableSharedFlow<Map<ParcelUuid, List<Bitmap>>>(
        replay = 1,
        extraBufferCapacity = 0,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    /**
     * Holds the params.scale value; getThumbsCollectRanges divides by it, so a scale of 2 halves
     * the time span it covers.
     */
    private var timelineThumbsScale: Double = 1.0

    fun setTimelineThumbParams(
        recordRanges: List<VideoRecordRange>,
        params: ThumbParams,
        playerPosition: Long
    ) {
        var config: ThumbRequestParams.ThumbsConfig? = ThumbRequestParams.ThumbsConfig(
            imageWidth = params.imageWidth,
            imageHeight = params.imageHeight,
            numImagesPerScreen = params.numImagesPerScreen * params.scale,
            maxTotalDurationMs = editorConfig.trimmerTimelineOneScreenDurationMs,
            isTrimmerSingleFrameClipping = false
        )
        // A config equal to the stored one is skipped only while a collector exists; after
        // stopVideoThumbsThread, the same config rebuilds the collector.
        if (config == timelineThumbsConfig && timelineThumbsCollectorHandler != null) {
            config = null
        }
        config?.let {
            timelineThumbsScale = params.scale
            timelineThumbsConfig = it
            updateTimelineThumbCollectorVideoParams(recordRanges, playerPosition)
        }
    }

    fun updateTimelineThumbCollectorVideoParams(recordRanges: List<VideoRecordRange>, playerPosition: Long) {
        timelineThumbsConfig?.let {
            createTimelineThumbCollector(context)
            // Each clip is requested over its whole source duration, from 0 to durationMs, not
            // only the trimmed part.
            val params = ThumbRequestParams(
                thumbsConfig = it,
                videoRequests = recordRanges.map { range ->
                    ThumbRequestParams.ThumbVideoRequestParams(
                        mediaId = range.mediaId,
                        uri = range.sourceUri,
                        durationRange = 0L..range.durationMs
                    )
                }
            )
            // First frames are requested only when the collector accepts the params.
            if (timelineThumbsCollectorHandler?.sendRequestParams(params) == true) {
                timelineThumbsCollectorHandler?.sendCollectFirstFrames()
            }
            loadTimelineThumbnails(recordRanges, playerPosition)
        }
    }

    fun loadTimelineThumbnails(recordRanges: List<VideoRecordRange>, positionMs: Long) {
        timelineThumbsConfig?.let {
            val ranges =
                getThumbsCollectRanges(positionMs, it, recordRanges, isForSingleTrimmer = false)
            timelineThumbsCollectorHandler?.sendCollectVideoRangeMs(ranges)
        }
    }

    // Maps a window around the position onto each video's own time range
    private fun getThumbsCollectRanges(
        positionMs: Long,
        config: ThumbRequestParams.ThumbsConfig,
        videoRanges: List<VideoRecordRange>,
        isForSingleTrimmer: Boolean
    ): List<LongRange> {
        // Example: maxTotalDurationMs 30000 at scale 2 gives 15000, which is raised to the 60000
        // floor; halfRange is then 90000, so position 100000 gives the window 10000..190000.
        val scale = if (isForSingleTrimmer) 1.0 else 1.0 / timelineThumbsScale
        val rangeSize = ceil(config.maxTotalDurationMs * scale).toLong()
            .coerceAtLeast(THUMBS_PAGE_DURATION_MS)
        val halfRange = (rangeSize * THUMBS_PAGE_DURATION_MULTIPLIER).roundToLong()
        val collectRange = (positionMs - halfRange)..(positionMs + halfRange)

        val result = ArrayList<LongRange>(videoRanges.size)
        // startMs is the clip's start on the combined timeline, summed from the playback durations
        // of the clips before it.
        var startMs = 0L
        videoRanges.forEach { videoRange ->
            val endMs = if (isForSingleTrimmer) {
                videoRange.durationMs
            } else {
                startMs + videoRange.providePlaybackDurationMs()
            }
            // Overlapping parts are clipped and moved into the clip's own time: subtract startMs
            // and add playFromMs. Example: a clip on 50000..130000 with playFromMs 5000 and the
            // window above gives 5000..85000.
            val rangeMs: LongRange = if (endMs >= collectRange.first && startMs <= collectRange.last) {
                val effectCollectRange = collectRange.first.coerceAtLeast(startMs)..collectRange.last.coerceAtMost(endMs)
                val rangeOffsetMs = if (isForSingleTrimmer) 0L else videoRange.playFromMs
                (effectCollectRange.first - startMs + rangeOffsetMs)..(effectCollectRange.last - startMs + rangeOffsetMs)
            } else {
                // Clips outside the window still add an empty range, so the result has one entry
                // per clip, in the same order.
                LongRange.EMPTY
            }
            startMs += videoRange.providePlaybackDurationMs()
            result.add(rangeMs)
        }
        return result
    }

    /**
     * Dropping the handler makes the next update start a new collector thread.
     */
    fun stopVideoThumbsThread() {
        timelineThumbsCollectorHandler?.sendShutdown()
        timelineThumbsCollectorHandler = null
    }

    private fun createTimelineThumbCollector(context: Context) {
        if (timelineThumbsCollectorHandler == null) {
            timelineThumbsCollectorHandler = ThumbCollectorThread(
                context, VideoThumbsMessageHandler(timelineThumbsCollectorConsumer)
            ).startAndGetHandler()
        }
    }

    companion object {
        private const val THUMBS_PAGE_DURATION_MS = 60000L
        private const val THUMBS_PAGE_DURATION_MULTIPLIER = 1.5f
    }
}
