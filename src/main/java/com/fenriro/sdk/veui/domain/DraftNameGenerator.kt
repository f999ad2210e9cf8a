package com.fenriro.sdk.veui.domain

/**
 * The name a draft is listed under.
 */
fun interface DraftNameGenerator {
    /**
     * @param sameDayIndex number of the draft among those created the same day, from 1
     */
    fun provide(sameDayIndex: Int, creationTimestampMs: Long): String
}
