/*
 * Handles leaving the sharing screen: an export that is still running is cancelled, then the
 * activity is finished.
 */
package com.fenriro.sdk.ve.flow

import android.app.Activity

import com.fenriro.sdk.export.data.ExportFlowManager
import com.fenriro.sdk.export.data.ExportResult
import com.fenriro.sdk.export.data.ExportStopReason
import com.fenriro.sdk.veui.ui.sharing.SharingActionHandler

class VideoSharingActionHandler(
    private val exportFlowManager: ExportFlowManager
) : SharingActionHandler {

    override fun onClose(activity: Activity, result: ExportResult.Success?) {
        // CANCEL is sent only while the latest result is Progress, so a finished or inactive
        // export is not stopped again.
        if (exportFlowManager.resultData.value is ExportResult.Progress) {
            exportFlowManager.stopExport(ExportStopReason.CANCEL)
        }
        activity.finish()
    }

    /**
     * Back does the same thing as close.
     */
    override fun onBack(activity: Activity) {
        if (exportFlowManager.resultData.value is ExportResult.Progress) {
            exportFlowManager.stopExport(ExportStopReason.CANCEL)
        }
        activity.finish()
    }
}
