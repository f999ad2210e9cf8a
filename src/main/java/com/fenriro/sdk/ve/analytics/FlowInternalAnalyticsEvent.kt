package com.fenriro.sdk.ve.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent
import com.fenriro.sdk.ve.domain.EntryPoint

/**
 * Internal analytics events of the video creation flow.
 */
sealed class FlowInternalAnalyticsEvent : InternalAnalyticsEvent {

    data class VideoEditorOpened(val entryPoint: EntryPoint) : FlowInternalAnalyticsEvent()
}
