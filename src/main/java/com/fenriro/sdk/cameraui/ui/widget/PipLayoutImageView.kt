/*
 * Draws its image and, when flagged, a white stroke rectangle along its edges. The same flag sets
 * isSelected, so state-list drawables change together with the frame.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * The icon of a PiP layout, framed when the layout is the chosen one.
 */
class PipLayoutImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : AppCompatImageView(context, attrs) {

    private var drawBorder = false
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = BORDER_WIDTH
    }

    fun setDrawBorder(draw: Boolean) {
        drawBorder = draw
        isSelected = draw
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (drawBorder) {
            // The rectangle is inset by half the stroke because a stroke is centred on its path.
            // With a stroke of 4 it runs from 2 to width minus 2, so its outer edge meets the
            // view's bounds.
            canvas.drawRect(BORDER_WIDTH / 2, BORDER_WIDTH / 2, width - BORDER_WIDTH / 2, height - BORDER_WIDTH / 2, borderPaint)
        }
    }

    private companion object {
        /**
         * In raw pixels, not scaled by density.
         */
        const val BORDER_WIDTH = 4f
    }
}
