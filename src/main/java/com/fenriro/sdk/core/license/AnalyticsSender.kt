package com.fenriro.sdk.core.license

/**
 * Hands an analytics event to the licence layer, which sends it when [collect] is set.
 */
interface AnalyticsSender {
    fun processEvent(collect: Boolean, key: String, value: String)
}
