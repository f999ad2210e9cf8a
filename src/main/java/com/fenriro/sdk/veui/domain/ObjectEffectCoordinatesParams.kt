package com.fenriro.sdk.veui.domain

import android.os.Parcelable
import android.util.Size
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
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
) : Parcelable {
    companion object {
        /**
         * The coordinates of effect moved, scaled and rotated as much as a reference effect was,
         * from origin to target.
         */
        fun recalculateEffectCoordinates(
            effect: ObjectEffect,
            origin: ObjectEffectCoordinatesParams,
            target: ObjectEffectCoordinatesParams,
        ) = with(effect.coordinatesParams) {
            copy(
                x = x + target.x - origin.x,
                y = y + target.y - origin.y,
                scale = if (origin.scale != 0f) scale * target.scale / origin.scale else target.scale,
                rotation = rotation + target.rotation - origin.rotation,
            )
        }
    }
}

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
