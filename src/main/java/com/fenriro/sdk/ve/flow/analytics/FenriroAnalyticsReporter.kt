/*
 * Sends analytics to an AnalyticsSender for two internal events only, finished exports and an
 * opened video editor. report picks a key for the event type, drops events with no key, and turns
 * the event into a JSON string with the given converter. The sender also gets the license's
 * collectVEAnalytics flag.
 */
package com.fenriro.sdk.ve.flow.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.license.AnalyticsSender
import com.fenriro.sdk.core.license.FenriroLicenseManager
import com.fenriro.sdk.ve.analytics.EditorInternalAnalyticsEvent
import com.fenriro.sdk.ve.analytics.FlowInternalAnalyticsEvent

import org.json.JSONObject

/**
 * Reports export and editor opening events through [AnalyticsSender].
 */
class FenriroAnalyticsReporter(
    private val sender: AnalyticsSender,
    private val analyticConverter: InternalSdkAnalytics.InternalAnalyticsEventConverter
) : InternalSdkAnalytics.InternalAnalyticsReporter {

    companion object {
        private const val TAG = "VideoEditorReporter"
        private const val EVENT_EXPORT = "export"
        private const val EVENT_PRESENT = "present"
    }

    /**
     * The key is resolved first, so the converter only runs for events that will be sent.
     */
    override fun report(event: InternalAnalyticsEvent) {
        val key = prepareKey(event)

        if (key.isNullOrEmpty()) {
            SdkLogger.warning(TAG, "Cannot report event = $key")
            return
        }

        SdkLogger.debug(TAG, "Report event = $event")
        val value = prepareValue(event)

        // The flag is read from the license on every call, not stored when the reporter is built.
        sender.processEvent(
            FenriroLicenseManager.license.collectVEAnalytics, key, value
        )
    }

    /**
     * Each event type other than these two maps to null, and report logs it and returns.
     */
    private fun prepareKey(event: InternalAnalyticsEvent): String? {
        return when (event) {
            is EditorInternalAnalyticsEvent.ExportFinished -> EVENT_EXPORT
            is FlowInternalAnalyticsEvent.VideoEditorOpened -> EVENT_PRESENT
            else -> null
        }
    }

    /**
     * The converter's map becomes one flat JSON object string, for example a map of two entries
     * gives an object with two fields.
     */
    private fun prepareValue(event: InternalAnalyticsEvent): String {
        val map = analyticConverter.convert(event)
        return JSONObject(map).toString()
    }
}
