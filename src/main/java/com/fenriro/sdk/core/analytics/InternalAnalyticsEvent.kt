package com.fenriro.sdk.core.analytics

/**
 * An analytics event raised inside the SDK and passed to [InternalSdkAnalytics].
 */
interface InternalAnalyticsEvent
