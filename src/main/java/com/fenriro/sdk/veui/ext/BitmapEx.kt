/*
 * Draws a white circle or square into a bitmap so it can serve as a blur mask for an object
 * effect. createBlurMaskBitmap allocates an ALPHA_8 bitmap of the requested size and passes it to
 * drawBlurMask, which wipes it and draws the shape inside the given box. Only alpha is stored, so
 * painted pixels become opaque and the rest stay transparent.
 */
package com.fenriro.sdk.veui.ext

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal fun Bitmap.drawBlurMask(
    coordinates: ObjectEffectCoordinatesParams,
    type: ObjectEffect.BlurEffect.ShapeType,
) {
    Paint().apply {
        color = Color.WHITE
    }.let { maskPaint ->
        Canvas(this).apply {
            // CLEAR zeroes every pixel first, so no earlier shape stays on a reused bitmap.
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR) // clear canvas to draw mask on empty bitmap
            when (type) {
                is ObjectEffect.BlurEffect.ShapeType.Circle -> {
                    // The circle fits inside the box. For a 100 by 60 box at (10, 20), the centre
                    // is (60, 50) and the radius is 30.
                    val radius = minOf(coordinates.width, coordinates.height) / 2F
                    drawCircle(
                        coordinates.x + coordinates.width / 2,
                        coordinates.y + coordinates.height / 2,
                        radius,
                        maskPaint
                    )
                }
                is ObjectEffect.BlurEffect.ShapeType.Square -> {
                    // The square takes the shorter side and starts at the box's top-left corner. A
                    // 100 by 60 box at (10, 20) gives the square 10..70 by 20..80.
                    val size = minOf(coordinates.width, coordinates.height)
                    drawRect(
                        RectF(coordinates.x, coordinates.y, coordinates.x + size, coordinates.y + size),
                        maskPaint
                    )
                }
            }
        }
    }
}

internal fun createBlurMaskBitmap(
    width: Int,
    height: Int,
    coordinates: ObjectEffectCoordinatesParams,
    type: ObjectEffect.BlurEffect.ShapeType
): Bitmap {
    return Bitmap.createBitmap(
        width,
        height,
        Bitmap.Config.ALPHA_8
    ).apply {
        drawBlurMask(coordinates, type)
    }
}
