package com.fenriro.sdk.core.effects

/**
 * What to make AutoCut themes with.
 *
 * @param frameIndexPerSecond frames analysed per second of video
 * @param numThemes number of themes to make
 */
data class AutoCutRequest(
    val frameIndexPerSecond: Int,
    val numThemes: Int
)

/**
 * A video to make AutoCut themes from; times in seconds.
 */
data class AutoCutVideoSource(
    val path: String,
    val startPosition: Float,
    val duration: Float
)

/**
 * The videos and the paths of the data the themes are made with.
 */
data class ThemeParams(
    val sources: List<AutoCutVideoSource>,
    val segmentsPath: String,
    val effectsTemplatesPath: String
)
