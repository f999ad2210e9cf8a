package com.fenriro.sdk.veui.ui

/**
 * A screen that stays under the export and is told when it starts, stops and finishes.
 */
interface OnExportHandler {
    fun onExportStarted()
    fun onExportStopped(wasDeniedStoragePermission: Boolean)
    fun onExportFinished()
}
