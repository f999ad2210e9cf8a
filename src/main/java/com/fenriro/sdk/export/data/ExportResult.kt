package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Bundle
import android.os.Parcelable
import androidx.annotation.StringRes
import com.fenriro.sdk.export.R
import kotlinx.parcelize.Parcelize

/**
 * State of an export: none yet, running with its progress in percent, finished with the exported
 * files, failed, or stopped.
 */
sealed class ExportResult {

    object Inactive : ExportResult()

    data class Progress(val percentage: Int) : ExportResult()

    /**
     * [videoList] holds the exported files, [preview] the cover chosen for them (Uri.EMPTY when
     * none) and [additionalExportData] the data handed back to the host (see ExportBundleProvider).
     */
    @Parcelize
    data class Success(
        val videoList: List<ExportedVideo>,
        val preview: Uri,
        val additionalExportData: Bundle
    ) : ExportResult(), Parcelable

    data class Error(val type: ExportError) : ExportResult()

    data class Stopped(val reason: ExportStopReason) : ExportResult()
}

/**
 * One exported file, the frame size it was encoded at and its duration (0 when unreadable).
 */
@Parcelize
data class ExportedVideo(
    val fileUri: Uri,
    val width: Int,
    val height: Int,
    val durationMs: Long
) : Parcelable

/**
 * Why an export failed, with the message shown for it.
 */
enum class ExportError(@StringRes val messageResId: Int) {
    CODEC(R.string.export_codec_error),
    PROCESS(R.string.export_result_error),
    UNKNOWN(R.string.export_unknown_error)
}

/**
 * Who stopped an export: the user, or the system (e.g. the app went away) so it may be retried.
 */
enum class ExportStopReason {
    CANCEL,
    INTERRUPT
}
