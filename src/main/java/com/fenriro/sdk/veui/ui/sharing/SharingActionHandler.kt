package com.fenriro.sdk.veui.ui.sharing

import android.app.Activity

import com.fenriro.sdk.export.data.ExportResult

/**
 * What the host does when the user leaves the sharing of an exported video: closing it, with the
 * export's result when there is one, or going back.
 */
interface SharingActionHandler {
    fun onClose(activity: Activity, result: ExportResult.Success?)

    fun onBack(activity: Activity)
}
