package com.fenriro.sdk.export.data

import android.net.Uri
import android.os.Parcelable
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.export.internal.ExportDataProvider
import com.fenriro.sdk.export.internal.exceptions.ExportStoppedException
import com.fenriro.sdk.ve.analytics.EditorInternalAnalyticsEvent
import java.io.File
import kotlin.concurrent.thread

/**
 * Runs each export on a thread of its own while the app is in the foreground, posting its
 * progress and its end to [resultData], and reports to analytics whether it succeeded.
 */
internal class ForegroundExportFlowManager(
    private val exportDataProvider: ExportDataProvider,
    sessionHelper: ExportSessionHelper,
    private val exportDir: Uri,
    needCrop: Boolean,
    publishManager: PublishManager,
    private val errorParser: ExportErrorParser,
    private val providers: ExportBundleProvider
) : ExportFlowManager {

    private val _resultData = MutableLiveData<ExportResult>(ExportResult.Inactive)
    override val resultData: LiveData<ExportResult> = _resultData

    @Volatile
    private var stopReason = ExportStopReason.CANCEL

    override fun startExport(taskParams: ExportTaskParams, additionalExportData: Parcelable?) {
        stopReason = ExportStopReason.CANCEL
        // Set at once (the export starts on the main thread): a posted 0 could be merged into the
        // thread's first progress, and the loading screen opens only on 0.
        _resultData.value = ExportResult.Progress(0)
        thread(name = TAG) {
            val result = try {
                File(requireNotNull(exportDir.path)).mkdirs()
                val videos = exportDataProvider.export(taskParams) { _resultData.postValue(ExportResult.Progress(it)) }
                ExportResult.Success(videos, taskParams.cover, providers.provideExportBundle(videos, additionalExportData))
            } catch (e: ExportStoppedException) {
                ExportResult.Stopped(stopReason)
            } catch (e: Exception) {
                SdkLogger.error(TAG, "Export failed", e)
                ExportResult.Error(errorParser.parse(e))
            }
            InternalSdkAnalytics.report(EditorInternalAnalyticsEvent.ExportFinished(result is ExportResult.Success))
            _resultData.postValue(result)
        }
    }

    override fun stopExport(reason: ExportStopReason) {
        stopReason = reason
        exportDataProvider.stopExport()
    }

    private companion object {
        const val TAG = "ExportFlowManager"
    }
}
