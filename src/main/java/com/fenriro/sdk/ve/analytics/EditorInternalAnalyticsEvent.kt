package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent

/**
 * Internal analytics events of the video editor.
 */
sealed class EditorInternalAnalyticsEvent : InternalAnalyticsEvent {

    data class ExportFinished(val exportSuccess: Boolean) : EditorInternalAnalyticsEvent()
}
