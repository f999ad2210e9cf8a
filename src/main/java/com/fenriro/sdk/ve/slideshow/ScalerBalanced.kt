package com.fenriro.sdk.ve.slideshow

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF

/**
 * Fits the whole picture into the frame keeping its aspect and centres it; the rest of the frame
 * is black. Example: 1000x1000 into 720x1280 gives a 720x720 picture 280 px from the top.
 */
class ScalerBalanced : Scaler {

    override fun scale(source: Bitmap, width: Int, height: Int): Bitmap {
        val factor = minOf(width.toFloat() / source.width, height.toFloat() / source.height)
        val scaledWidth = source.width * factor
        val scaledHeight = source.height * factor
        val left = (width - scaledWidth) / 2f
        val top = (height - scaledHeight) / 2f
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { result ->
            Canvas(result).apply {
                drawColor(Color.BLACK)
                drawBitmap(source, null, RectF(left, top, left + scaledWidth, top + scaledHeight), Paint(Paint.FILTER_BITMAP_FLAG))
            }
        }
    }
}
