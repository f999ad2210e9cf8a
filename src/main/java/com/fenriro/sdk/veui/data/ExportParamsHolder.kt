package com.fenriro.sdk.veui.data

import com.fenriro.sdk.export.data.ExportTaskParams

/**
 * Keeps the parameters of the export that the editor asked for, until the export runs.
 */
interface ExportParamsHolder {
    val exportTaskParams: ExportTaskParams?

    fun setExportTaskParams(params: ExportTaskParams)
}

class ExportParamsProviderImpl : ExportParamsHolder {
    override var exportTaskParams: ExportTaskParams? = null
        private set

    override fun setExportTaskParams(params: ExportTaskParams) {
        exportTaskParams = params
    }
}
