package com.fenriro.sdk.export.internal

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.domain.MusicDataExtractor
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.export.data.ExportProgressListener
import com.fenriro.sdk.export.data.ExportedVideo
import com.fenriro.sdk.export.internal.exceptions.ExportStoppedException
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import java.io.File

/**
 * Exports files one after another with [ExportTask], on the calling thread. Progress runs from 0
 * to 100 over all files. When stopped or failed, the files written so far are deleted; else each
 * file is handed back with its duration as read from it.
 */
internal class ExportManager(
    private val videoDecoderFactory: VideoDecoderFactory,
    private val maskRendererFactory: IMaskRendererFactory,
    private val videoDurationExtractor: MusicDataExtractor
) {

    private val task = ExportTask()

    @Volatile
    private var stopRequested = false

    /**
     * Throws ExportStoppedException when stopped, or what made the export fail.
     */
    fun export(context: Context, paramsList: List<ExportParams>, onProgress: (Int) -> Unit): List<ExportedVideo> {
        stopRequested = false
        val written = mutableListOf<File>()
        try {
            paramsList.forEachIndexed { index, params ->
                if (stopRequested) throw ExportStoppedException()
                val file = params.resultFile
                file.parentFile?.mkdirs()
                written += file
                val listener = object : ExportProgressListener {
                    override fun onProgressChanged(progress: Int) =
                        onProgress((index * 100 + progress.coerceIn(0, 100)) / paramsList.size)

                    override fun onAudioEncoded(file: File) = SdkLogger.debug(TAG, "Audio written to $file")
                }
                task.execute(
                    context, listener, videoDecoderFactory, maskRendererFactory, file.path, params,
                    useFallbackDecoder = false
                )
                onProgress((index + 1) * 100 / paramsList.size)
            }
            if (stopRequested) throw ExportStoppedException()
        } catch (e: Exception) {
            written.forEach { it.delete() }
            throw e
        }
        return paramsList.map {
            val uri = Uri.fromFile(it.resultFile)
            ExportedVideo(uri, it.size.width, it.size.height, videoDurationExtractor.extractDurationMs(uri))
        }
    }

    fun stop() {
        stopRequested = true
        task.stop()
    }

    private companion object {
        const val TAG = "ExportManager"
    }
}
