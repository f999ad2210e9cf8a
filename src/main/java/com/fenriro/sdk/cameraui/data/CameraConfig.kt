package com.fenriro.sdk.cameraui.data

/**
 * What the camera screen offers and its recording limits; the max duration switcher cycles
 * through [videoDurations].
 */
data class CameraConfig(
    val supportsFlashlight: Boolean = true,
    val supportsMuteMic: Boolean = true,
    val supportsMultiRecords: Boolean = true,
    val supportsSpeedRecording: Boolean = true,
    val supportsSwitchFacing: Boolean = true,
    val supportsVideoDurationSwitcher: Boolean = true,
    val supportsPreviewAspectFit: Boolean = false,
    val switchFacingOnDoubleTap: Boolean = true,
    val supportsTrimRecordedVideo: Boolean = true,
    val supportsGallery: Boolean = true,
    val supportsPhoto: Boolean = true,
    val maxRecordedTotalVideoDurationMs: Long = 60_000,
    val minRecordedTotalVideoDurationMs: Long = 3_000,
    val minRecordedChunkVideoDurationMs: Long = 1_000,
    val photoDurationMs: Long = 3_000,
    val videoDurations: List<Long> = listOf(15_000, 60_000),
    val timerDurations: List<Long> = listOf(0, 3_000, 10_000)
)

/**
 * The camera clips of the session in the order recorded; ready to go on once they last
 * [minTotalDurationMs].
 */
class VideoRecordingTimeline(private val minTotalDurationMs: Long) {

    private val records = mutableListOf<com.fenriro.sdk.core.media.VideoDetails>()

    fun add(video: com.fenriro.sdk.core.media.VideoDetails) = records.add(video)

    fun removeLast() = records.removeLastOrNull()

    fun contains(video: com.fenriro.sdk.core.media.VideoDetails) = records.contains(video)

    fun clear() = records.clear()

    fun list() = records.toList()

    fun isEmpty() = records.isEmpty()

    fun recordedDurationMs() = records.sumOf { it.durationMs }

    fun isPrepared() = records.isNotEmpty() && recordedDurationMs() >= minTotalDurationMs
}
