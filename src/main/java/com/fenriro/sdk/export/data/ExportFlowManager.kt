package com.fenriro.sdk.export.data

import android.os.Parcelable
import androidx.lifecycle.LiveData

/**
 * Runs the export of the editor's task and tells its state through [resultData]: Progress while
 * it runs, then Success, Error or Stopped.
 */
interface ExportFlowManager {

    val resultData: LiveData<ExportResult>

    /**
     * Starts exporting in the background; [additionalExportData] is handed back with the result.
     */
    fun startExport(taskParams: ExportTaskParams, additionalExportData: Parcelable?)

    /**
     * Stops a running export; it ends in ExportResult.Stopped with [reason].
     */
    fun stopExport(reason: ExportStopReason)
}
