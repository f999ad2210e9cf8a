/*
 * Turns photo editor analytics events into key-value maps: the opened event gets the SDK info
 * alone, the export event adds its success flag, and any other event yields an empty map.
 */
package com.fenriro.sdk.pe.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.core.analytics.InternalSdkAnalytics
import com.fenriro.sdk.core.license.buildPhotoEditorSdkInfo

internal class PhotoEditorAnalyticsConverter : InternalSdkAnalytics.InternalAnalyticsEventConverter {
    companion object {
        private const val KEY_EXPORT_SUCCESS = "export_success"
    }

    override fun convert(event: InternalAnalyticsEvent): Map<String, Any?> = when (event) {
        is PhotoEditorAnalyticsEvent.PhotoEditorOpened -> {
            buildPhotoEditorSdkInfo()
        }

        is PhotoEditorAnalyticsEvent.ExportFinished -> {
            // With map plus, a same-named key from the right-hand SDK info map would replace
            // export_success.
            mapOf(KEY_EXPORT_SUCCESS to event.exportSuccess) + buildPhotoEditorSdkInfo()
        }

        else -> emptyMap()
    }
}
