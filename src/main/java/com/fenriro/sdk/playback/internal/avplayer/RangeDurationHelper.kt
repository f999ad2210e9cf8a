/*
 * Maps each recorded range to start and end positions in microseconds, using one media extractor
 * per distinct source URI. It falls back to the requested bounds when reading fails. From those
 * positions it keeps running offsets that turn a position inside one window into a position on the
 * whole timeline. Call setVideoRanges before the other methods.
 */
package com.fenriro.sdk.playback.internal.avplayer

import android.content.Context

import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.processing.MediaPositionExtractor

internal class RangeDurationHelper(private val context: Context) {
    /**
     * For every window, the summed duration in milliseconds of all windows before it,
     * used to turn a position within a window into a position on the whole timeline.
     */
    private var videoDurationMs: List<Long> = emptyList()

    /**
     * One entry per range passed to setVideoRanges, in the same order, so a window index selects
     * its range.
     */
    private var _videoPositions: List<VideoPosition> = emptyList()
    val videoPositions: List<VideoPosition>
        get() = _videoPositions

    fun setVideoRanges(videoRanges: List<VideoRecordRange>) {
        // Only the keys are used, so ranges that share a URI share a single extractor.
        val uniqueUris = videoRanges.associateBy { it.sourceUri }
        val mediaExtractors = uniqueUris.keys.associateBy(
            { it },
            { runCatching { MediaPositionExtractor(context, it, true) }.getOrNull() }
        )

        _videoPositions = videoRanges.map {
            runCatching {
                // A null extractor (its constructor threw) fails the !! inside runCatching, so
                // that range falls back to the requested bounds.
                val videoPosExtractor = mediaExtractors.getValue(it.sourceUri)!!
                val startPosUs =
                    videoPosExtractor.extractStartPositionMicroSec(CoreTimeUtils.milli2micro(it.playFromMs))
                // The end is asked for one millisecond past playToMs; the fallback below converts
                // playFromMs and playToMs directly.
                val endPosUs =
                    videoPosExtractor.extractEndPositionMicroSec(CoreTimeUtils.milli2micro(it.playToMs + 1))

                VideoPosition(startPosUs, endPosUs)
            }.getOrNull() ?: VideoPosition(
                CoreTimeUtils.milli2micro(it.playFromMs),
                CoreTimeUtils.milli2micro(it.playToMs)
            )
        }

        // Extractors are closed only after every range has been read, because several ranges can
        // use the same one.
        mediaExtractors.values.forEach { extractor ->
            extractor?.close()
        }

        // Durations 2000, 3000 and 1000 ms give [0, 2000, 5000]; the last window's length is never
        // needed. No ranges gives [0].
        videoDurationMs = listOf(0L) + _videoPositions
            .dropLast(1)
            .map { CoreTimeUtils.micro2milli(it.durationUs) }
            .runningReduce { current, new -> current + new }
    }

    /**
     * Window 2 at 400 ms with offsets [0, 2000, 5000] gives 5400. An index outside the offsets
     * list throws.
     */
    fun getTotalPositionFromWindowPositionMs(currentWindow: Int, currentPositionMs: Long): Long =
        videoDurationMs[currentWindow] + currentPositionMs

    fun getPosition(window: Int): VideoPosition = videoPositions[window]
}
