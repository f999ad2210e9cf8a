package com.fenriro.sdk.export.internal

import android.content.Context
import com.fenriro.sdk.core.HardwareClassProvider
import com.fenriro.sdk.core.domain.AspectRatioProvider
import com.fenriro.sdk.export.data.ExportParamsProvider
import com.fenriro.sdk.export.data.ExportTaskParams
import com.fenriro.sdk.export.data.ExportedVideo
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.render.IMaskRendererFactory

/**
 * Runs the export of an editor task.
 */
internal interface ExportDataProvider {

    /**
     * Exports the task into its files on the calling thread, telling the progress in percent.
     * Throws ExportStoppedException when stopped, or what made it fail.
     */
    fun export(taskParams: ExportTaskParams, onProgress: (Int) -> Unit): List<ExportedVideo>

    fun stopExport()
}

/**
 * Exports the editor's task in the editor's aspect ratio, with the files the params provider
 * gives for it. The export manager holds its own decoder and mask factories; no preview frame is
 * taken, so [exportPreviewOffsetMs] goes unused.
 */
internal class EditorExportDataProvider(
    private val context: Context,
    exportPreviewOffsetMs: Long,
    private val exportManager: ExportManager,
    maskRendererFactory: IMaskRendererFactory,
    videoDecoderFactory: VideoDecoderFactory,
    private val exportParamProvider: ExportParamsProvider,
    private val videoAspectResolver: AspectRatioProvider,
    hardwareClassProvider: HardwareClassProvider
) : ExportDataProvider {

    override fun export(taskParams: ExportTaskParams, onProgress: (Int) -> Unit): List<ExportedVideo> =
        exportManager.export(
            context,
            exportParamProvider.provideExportParams(taskParams, videoAspectResolver.provide()),
            onProgress
        )

    override fun stopExport() = exportManager.stop()
}
