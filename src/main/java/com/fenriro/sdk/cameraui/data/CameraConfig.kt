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
