/*
 * Sends photo editor analytics events: report maps each event to a name and stops with a warning
 * if there is none. Otherwise it serializes the converter's map to JSON and hands it to the sender
 * with the license's collectStats flag.
 */
package com.fenriro.sdk.pe.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.AnalyticsSender
import com.fenriro.sdk.core.license.FenriroLicenseManager
import org.json.JSONObject

internal class PhotoEditorAnalyticsReporter(
    private val sender: AnalyticsSender,
    private val analyticConverter: InternalSdkAnalytics.InternalAnalyticsEventConverter
) : InternalSdkAnalytics.InternalAnalyticsReporter {
    companion object {
        private const val TAG = "PhotoEditorReporter"
        private const val EVENT_EXPORT_PE = "export_pe"
        private const val EVENT_PRESENT_PE = "present_pe"
    }

    override fun report(event: InternalAnalyticsEvent) {
        val key = prepareKey(event)
        // Only PhotoEditorOpened and ExportFinished get a key, so other events are logged and
        // dropped before the converter runs. prepareKey never returns an empty string, so the
        // warning always shows null.
        if (key.isNullOrEmpty()) {
            SdkLogger.warning(TAG, "Cannot report event = $key")
            return
        }
        SdkLogger.debug(TAG, "Report event = $event")
        val value = prepareValue(event)
        sender.processEvent(FenriroLicenseManager.license.collectStats, key, value)
    }

    private fun prepareKey(event: InternalAnalyticsEvent): String? = when (event) {
        is PhotoEditorAnalyticsEvent.PhotoEditorOpened -> EVENT_PRESENT_PE
        is PhotoEditorAnalyticsEvent.ExportFinished -> EVENT_EXPORT_PE
        else -> null
    }

    private fun prepareValue(event: InternalAnalyticsEvent): String {
        val eventInfo: Map<String, Any?> = analyticConverter.convert(event)
        return JSONObject(eventInfo).toString()
    }
}
