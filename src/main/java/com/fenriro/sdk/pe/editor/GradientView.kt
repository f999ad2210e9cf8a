package com.fenriro.sdk.pe.editor

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

class GradientView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val paint: Paint = Paint()
    /**
     * Null until setGradientColor runs, and onDraw draws nothing while it stays null.
     */
    private var gradient: LinearGradient? = null

    fun setGradientColor(
        topColor: Int,
        bottomColor: Int
    ) {
        // The gradient runs vertically from y 0 to the height read at this call. With CLAMP, rows
        // past that end take bottomColor, and a later resize does not rebuild it.
        gradient = LinearGradient(
            0f, 0f, 0f, height.toFloat(),
            topColor, bottomColor, Shader.TileMode.CLAMP
        )
        paint.setShader(gradient)
        // Schedules a redraw so the new shader is shown.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Draw the gradiant to the canvas
        gradient?.let {
            // Fills the whole view with paint, and its shader supplies the colours.
            canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        }
    }
}
