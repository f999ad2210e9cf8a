package com.fenriro.sdk.core

import com.fenriro.sdk.entity.PreferredSize

/**
 * Chooses the working resolutions from the device's hardware class: low-end devices work at
 * 360p, mid-range at 720p and high-end at 1080p.
 */
class MediaResolutionProvider(private val hardwareClassProvider: HardwareClassProvider) {

    private val preferredResolution: VideoResolution.Exact by lazy(LazyThreadSafetyMode.PUBLICATION) {
        val maxSize = PreferredSize.getForHardwareClass(hardwareClassProvider.provideHardwareClass()).maxSize
        VideoResolution.Exact.fromShortSide(minOf(maxSize.width, maxSize.height))
    }

    fun provideOptimalCameraPreviewSize(): VideoResolution.Exact = preferredResolution

    fun provideOptimalEditorVideoSize(): VideoResolution.Exact = preferredResolution

    fun provideOptimalTrimmerVideoSize(): VideoResolution.Exact = preferredResolution
}
