package com.fenriro.sdk.core.analytics

import org.json.JSONObject

/**
 * Builds an event for the host; [ExternalSdkAnalyticsDispatcher] hands its string form to the
 * [ExternalSdkAnalyticsReceiver].
 */
fun interface ExternalAnalyticsEventBuilder {
    fun build(): JSONObject
}
