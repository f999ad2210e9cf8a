package com.fenriro.sdk.veui.domain

import android.os.Parcelable
import android.util.Size
import kotlinx.parcelize.Parcelize

/**
 * Where an object effect stands on the video, in video pixels: top-left corner, size, scale and
 * rotation in degrees.
 */
@Parcelize
data class ObjectEffectCoordinatesParams(
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val scale: Float,
    val rotation: Float,
) : Parcelable

/**
 * Coordinates that centre an effect of the given size on a video of preferredVideoSize, moved by
 * x and y.
 */
fun getCenterEffectCoordinatesParams(
    x: Float = 0f,
    y: Float = 0f,
    effectWidth: Int,
    effectHeight: Int,
    preferredVideoSize: Size,
    scale: Float = 1f,
) = ObjectEffectCoordinatesParams(
    x = x + (preferredVideoSize.width - effectWidth) / 2f,
    y = y + (preferredVideoSize.height - effectHeight) / 2f,
    width = effectWidth.toFloat(),
    height = effectHeight.toFloat(),
    scale = scale,
    rotation = 0f,
)
