package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.ve.analytics.EditorInternalAnalyticsEvent
import com.fenriro.sdk.ve.analytics.FlowInternalAnalyticsEvent
import com.fenriro.sdk.ve.flow.analytics.FenriroAnalyticsReporter

/**
 * The video editor's reporter: [FenriroAnalyticsReporter] sending through the licence layer, with
 * the export's success and the editor's entry point as the events' values.
 */
internal class EditorSdkAnalyticsReporter : InternalSdkAnalytics.InternalAnalyticsReporter by FenriroAnalyticsReporter(
    FenriroLicenseManager,
    EditorEventConverter
)

private object EditorEventConverter : InternalSdkAnalytics.InternalAnalyticsEventConverter {

    override fun convert(event: InternalAnalyticsEvent): Map<String, Any?> = when (event) {
        is EditorInternalAnalyticsEvent.ExportFinished -> mapOf("export_success" to event.exportSuccess)
        is FlowInternalAnalyticsEvent.VideoEditorOpened -> mapOf("entry_point" to event.entryPoint.name)
        else -> emptyMap()
    }
}
