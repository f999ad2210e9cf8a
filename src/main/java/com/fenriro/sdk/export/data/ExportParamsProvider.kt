package com.fenriro.sdk.export.data

import android.net.Uri
import com.fenriro.sdk.core.AspectRatio
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.VideoResolution
import com.fenriro.sdk.utils.HardwareClass
import java.io.File

/**
 * Turns an export task into the files to write: one [ExportParams] each.
 */
interface ExportParamsProvider {
    fun provideExportParams(taskParams: ExportTaskParams, aspectRatio: AspectRatio): List<ExportParams>
}

/**
 * One file in [exportDir] at the resolution the task asks for, in the given aspect ratio, named
 * after the resolution ("export_720p"). HEVC is asked for on high-end devices only.
 */
class SimpleExportParamsProvider(
    private val exportDir: Uri,
    private val sizeResolver: MediaSizeResolver,
    private val hardwareClassProvider: HardwareClassProvider
) : ExportParamsProvider {

    override fun provideExportParams(taskParams: ExportTaskParams, aspectRatio: AspectRatio): List<ExportParams> {
        val resolution: VideoResolution.Exact = taskParams.exportSize
        return listOf(
            ExportParams(
                videoRangeList = taskParams.videos,
                effects = taskParams.effects,
                musicEffects = taskParams.music,
                volumeVideo = taskParams.videoVolume,
                resolution = resolution,
                size = sizeResolver.resolveSize(resolution, aspectRatio),
                exportDir = File(requireNotNull(exportDir.path)),
                fileName = "export_${resolution.size}p",
                extraAudioFile = Uri.EMPTY,
                useHevcIfPossible = hardwareClassProvider.provideHardwareClass() == HardwareClass.HIGH
            )
        )
    }
}
