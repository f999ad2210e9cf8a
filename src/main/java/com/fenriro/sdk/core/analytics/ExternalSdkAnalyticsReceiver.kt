package com.fenriro.sdk.core.analytics

/**
 * Implemented by the host to receive the SDK's analytics events as strings.
 */
fun interface ExternalSdkAnalyticsReceiver {
    fun onSdkEventReceived(event: String)
}
