package com.fenriro.sdk.veui.domain

/**
 * One suggested interest, as shown and placed on the video.
 */
data class InterestData(val interest: String)
