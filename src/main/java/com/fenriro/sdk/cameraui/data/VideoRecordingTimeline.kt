package com.fenriro.sdk.cameraui.data

import com.fenriro.sdk.core.media.VideoDetails

/**
 * The camera clips of the session in the order recorded; ready to go on once they last
 * [minTotalDurationMs].
 */
class VideoRecordingTimeline(private val minTotalDurationMs: Long) {

    private val records = mutableListOf<VideoDetails>()

    fun add(video: VideoDetails) = records.add(video)

    fun removeLast() = records.removeLastOrNull()

    fun remove(video: VideoDetails) = records.remove(video)

    fun contains(video: VideoDetails) = records.contains(video)

    fun clear() = records.clear()

    fun list() = records.toList()

    fun isEmpty() = records.isEmpty()

    fun recordedDurationMs() = records.sumOf { it.durationMs }

    fun isPrepared() = records.isNotEmpty() && recordedDurationMs() >= minTotalDurationMs
}
