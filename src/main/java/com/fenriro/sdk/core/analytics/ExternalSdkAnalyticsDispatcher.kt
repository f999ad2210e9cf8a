package com.fenriro.sdk.core.analytics

import com.fenriro.sdk.core.ext.SdkLogger

/**
 * Component dispatches external analytics event created by [ExternalAnalyticsEventBuilder] to [ExternalSdkAnalyticsReceiver].
 */
class ExternalSdkAnalyticsDispatcher(
    private val receiver: ExternalSdkAnalyticsReceiver
) {

    /**
     * Builds the event from passed [ExternalAnalyticsEventBuilder] and dispatches it as a string to [ExternalSdkAnalyticsReceiver].
     *
     * @param eventBuilder The external event which must be dispatched to the [ExternalSdkAnalyticsReceiver].
     */
    fun dispatch(eventBuilder: ExternalAnalyticsEventBuilder) {
        val event = eventBuilder.build()

        // The receiver only ever gets the toString() form, so that text is the format it sees.
        val eventAsString = event.toString()

        SdkLogger.debug("ExternalSdkAnalytics", "Dispatch external event = $eventAsString")

        // The receiver is called synchronously on the caller's thread, after the log line.
        receiver.onSdkEventReceived(eventAsString)
    }

}
