package com.fenriro.sdk.ve.ext

import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.domain.WindowBundle

/**
 * Maps positions on the whole timeline (ms) to windows, one window per video range, laid one after
 * another by their playback durations. Example: ranges of 2000 and 3000 ms give windows
 * 0:[0 - 2000] and 1:[2000 - 5000].
 */
class DurationHelper {

    private var _windows: List<WindowBundle> = emptyList()

    val windows: List<WindowBundle>
        get() = _windows

    /**
     * Sum of all playback durations, in ms.
     */
    val totalDuration: Long
        get() = _windows.lastOrNull()?.endMs ?: 0L

    fun setVideoRanges(videoRanges: List<VideoRecordRange>) {
        var startMs = 0L
        _windows = videoRanges.mapIndexed { index, range ->
            val endMs = startMs + range.providePlaybackDurationMs()
            WindowBundle(index, startMs, endMs).also { startMs = endMs }
        }
    }

    /**
     * Window and time inside it for a timeline position. A window covers its start up to, not
     * including, its end, so 2000 in the example above gives window 1 at 0. Positions past the end
     * stay in the last window. Example: 2500 gives TimeBundle(1, 500).
     */
    fun getTimeBundleFromTotalPosition(totalPositionMs: Int): TimeBundle {
        val window = _windows.firstOrNull { totalPositionMs < it.endMs } ?: _windows.lastOrNull()
            ?: return TimeBundle(0, totalPositionMs)
        return TimeBundle(window.index, (totalPositionMs - window.startMs).toInt())
    }

    /**
     * Index of the window holding the position, by the rule of getTimeBundleFromTotalPosition.
     */
    fun findWindowByPosition(totalPositionMs: Int): Int =
        getTimeBundleFromTotalPosition(totalPositionMs).window

    /**
     * The window playing at the position. A shared boundary belongs to the window that ends there,
     * so 2000 in the example above gives window 0. Positions outside the timeline give the nearest
     * window; with no windows an empty window 0 is returned.
     */
    fun findPlayableWindow(totalPositionMs: Int): WindowBundle =
        _windows.firstOrNull { totalPositionMs <= it.endMs } ?: _windows.lastOrNull() ?: WindowBundle(0, 0L, 0L)

    /**
     * Timeline position where the window starts. Example: window 1 above gives 2000; an index past
     * the last window gives the total duration.
     */
    fun calculateDurationTillWindow(windowIndex: Int): Int =
        _windows.take(windowIndex.coerceAtLeast(0)).sumOf { it.durationMs }.toInt()
}
