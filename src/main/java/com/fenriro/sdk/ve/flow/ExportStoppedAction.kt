/*
 * Calls onExportStopped(false) on the optional handler only when the previous state was
 * ExportVideo; otherwise nothing happens.
 */
package com.fenriro.sdk.ve.flow

import com.fenriro.sdk.veui.ui.OnExportHandler

private class ExportStoppedAction(
    private val prevState: VideoCreationActivity.ViewState,
    private val fragment: OnExportHandler?
) : () -> Unit {
    override fun invoke() {
        if (prevState is VideoCreationActivity.ViewState.ExportVideo) {
            fragment?.onExportStopped(false)
        }
    }
}
