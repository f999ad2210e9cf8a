package com.fenriro.sdk.ve.ext

import android.graphics.Matrix
import com.fenriro.sdk.core.effects.RectParams

/**
 * Places an object of width x height px at x, y (its top left corner, in px of the editor frame),
 * scaled and then rotated (degrees, clockwise) around its centre, as a View is placed. matrix is
 * set to that transform. The params get 15 values: x, y, width, height, scale, rotation, then the
 * 9 values of matrix (Matrix.getValues order).
 */
fun RectParams.setCoordinates(
    x: Float,
    y: Float,
    width: Float,
    height: Float,
    scale: Float,
    rotation: Float,
    matrix: Matrix
) {
    val centerX = width / 2f
    val centerY = height / 2f
    matrix.reset()
    matrix.postScale(scale, scale, centerX, centerY)
    matrix.postRotate(rotation, centerX, centerY)
    matrix.postTranslate(x, y)
    val matrixValues = FloatArray(9).also { matrix.getValues(it) }
    setValues(floatArrayOf(x, y, width, height, scale, rotation) + matrixValues)
}
