/*
 * Holds the thumbnail image size, the images per screen and the scale together.
 */
package com.fenriro.sdk.veui.data

data class ThumbParams(
    val imageWidth: Int,
    val imageHeight: Int,
    val numImagesPerScreen: Double,
    val scale: Double,
)
