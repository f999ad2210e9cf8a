package com.fenriro.sdk.ve.flow

import androidx.appcompat.app.AppCompatActivity

import com.fenriro.sdk.export.data.ExportResult

/**
 * What the host does when an export of [VideoCreationActivity] is over: given the [result] of a
 * finished export, or none when the export goes on in the background or is skipped.
 */
interface ExportResultHandler {
    fun doAction(activity: AppCompatActivity, result: ExportResult.Success? = null)
}

/**
 * Closes the video creation screens: with a finished export's [ExportResult.Success] handed back
 * to the caller (VideoExportResultContract reads it), without one as cancelled.
 */
class DefaultExportResultHandler : ExportResultHandler {
    override fun doAction(activity: AppCompatActivity, result: ExportResult.Success?) {
        val videoCreationActivity = activity as? VideoCreationActivity
        if (result != null && videoCreationActivity != null) {
            videoCreationActivity.closeWithResult(result)
        } else {
            activity.finish()
        }
    }
}
