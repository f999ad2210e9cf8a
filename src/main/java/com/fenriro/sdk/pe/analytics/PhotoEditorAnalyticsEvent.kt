/*
 * Defines the closed set of photo editor analytics events: a singleton for opening the editor and
 * a data class carrying whether an export succeeded.
 */
package com.fenriro.sdk.pe.analytics

import com.fenriro.sdk.core.analytics.InternalAnalyticsEvent

internal sealed class PhotoEditorAnalyticsEvent : InternalAnalyticsEvent {

    object PhotoEditorOpened : PhotoEditorAnalyticsEvent() {
        override fun toString(): String {
            return "PhotoEditorOpened"
        }
    }

    data class ExportFinished(val exportSuccess: Boolean) : PhotoEditorAnalyticsEvent()
}
