package com.fenriro.sdk.export.data

import android.content.Context
import android.media.MediaCodec
import android.os.Bundle
import android.os.Parcelable
import com.fenriro.sdk.export.internal.exceptions.ExportProcessException

/**
 * Keeps the editing session around an export.
 */
interface ExportSessionHelper

/**
 * Keeps nothing.
 */
class EmptyExportSessionHelper : ExportSessionHelper

/**
 * Publishes exported files.
 */
interface PublishManager

/**
 * Publishes nothing: the files stay in the export folder.
 */
class DefaultPublishManager : PublishManager

/**
 * Notifies about exports.
 */
interface ExportNotificationManager

/**
 * Shows no notification: the export runs in the foreground.
 */
class DefaultExportNotificationManger(
    context: Context,
    exportFlowManager: ExportFlowManager
) : ExportNotificationManager

/**
 * Tells what kind of failure ended an export.
 */
fun interface ExportErrorParser {
    fun parse(error: Throwable): ExportError
}

/**
 * Codec failures are [ExportError.CODEC], failures of the export's own work (e.g. a picture that
 * cannot be read) [ExportError.PROCESS], anything else [ExportError.UNKNOWN].
 */
class DefaultExportErrorParser : ExportErrorParser {
    override fun parse(error: Throwable): ExportError = when (error) {
        is MediaCodec.CodecException -> ExportError.CODEC
        is ExportProcessException -> ExportError.PROCESS
        else -> ExportError.UNKNOWN
    }
}

/**
 * Makes the data handed back to the host with a successful export.
 */
fun interface ExportBundleProvider {
    fun provideExportBundle(videos: List<ExportedVideo>, additionalExportData: Parcelable?): Bundle
}

/**
 * The host's own data under [KEY_ADDITIONAL_DATA] and, under [KEY_EXPORT_OUTPUT], each exported
 * file's Uri keyed by its file name.
 */
class SimpleExportBundleProvider : ExportBundleProvider {
    override fun provideExportBundle(videos: List<ExportedVideo>, additionalExportData: Parcelable?): Bundle =
        Bundle().apply {
            putParcelable(KEY_ADDITIONAL_DATA, additionalExportData)
            putBundle(KEY_EXPORT_OUTPUT, Bundle().apply {
                videos.forEach { putParcelable(it.fileUri.lastPathSegment, it.fileUri) }
            })
        }

    companion object {
        const val KEY_EXPORT_OUTPUT = "export_output"
        const val KEY_ADDITIONAL_DATA = "additional_export_data"
    }
}
