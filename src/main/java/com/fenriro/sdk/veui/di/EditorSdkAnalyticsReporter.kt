package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.analytics.ExternalSdkAnalyticsDispatcher
import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.analytics.EditorInternalAnalyticsEvent
import com.fenriro.sdk.ve.analytics.FlowInternalAnalyticsEvent
import org.json.JSONObject
import org.koin.core.component.KoinComponent

/**
 * Hands the video editor's events to the host through the [ExternalSdkAnalyticsDispatcher] that
 * the host binds, as {"event": "present", "entry_point": …} or {"event": "export",
 * "export_success": …}; without a dispatcher, or for other events, nothing is sent.
 */
internal class EditorSdkAnalyticsReporter : InternalSdkAnalytics.InternalAnalyticsReporter, KoinComponent {

    override fun report(event: InternalAnalyticsEvent) {
        val json = when (event) {
            is FlowInternalAnalyticsEvent.VideoEditorOpened ->
                JSONObject().put(KEY_EVENT, EVENT_PRESENT).put(KEY_ENTRY_POINT, event.entryPoint.name)
            is EditorInternalAnalyticsEvent.ExportFinished ->
                JSONObject().put(KEY_EVENT, EVENT_EXPORT).put(KEY_EXPORT_SUCCESS, event.exportSuccess)
            else -> {
                SdkLogger.warning(TAG, "Cannot report event = $event")
                return
            }
        }
        getKoin().getOrNull<ExternalSdkAnalyticsDispatcher>()?.dispatch { json }
    }

    private companion object {
        const val TAG = "EditorSdkReporter"
        const val KEY_EVENT = "event"
        const val KEY_ENTRY_POINT = "entry_point"
        const val KEY_EXPORT_SUCCESS = "export_success"
        const val EVENT_PRESENT = "present"
        const val EVENT_EXPORT = "export"
    }
}
