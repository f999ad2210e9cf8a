package com.fenriro.sdk.core

/**
 * Ratio of width to height, e.g. 9:16 is 0.5625.
 */
data class AspectRatio(val aspect: Double)

/**
 * Marks a ratio that could not be detected.
 */
val ASPECT_RATIO_UNKNOWN = AspectRatio(0.0)
