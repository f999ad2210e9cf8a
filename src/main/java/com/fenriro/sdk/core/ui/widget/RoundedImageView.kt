package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView
import com.fenriro.sdk.core.ui.R

/**
 * An image view whose corners are cut round with the radius of the radius attribute.
 */
open class RoundedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    private val clipPath = Path()
    private val bounds = RectF()

    var radius: Float = 0F
        set(value) {
            field = value
            updateClipPath()
            invalidate()
        }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyleAttr, 0).apply {
            radius = getDimension(R.styleable.RoundedImageView_radius, 0F)
            recycle()
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateClipPath()
    }

    override fun onDraw(canvas: Canvas) {
        if (radius > 0F) {
            val count = canvas.save()
            canvas.clipPath(clipPath)
            super.onDraw(canvas)
            canvas.restoreToCount(count)
        } else {
            super.onDraw(canvas)
        }
    }

    private fun updateClipPath() {
        clipPath.reset()
        bounds.set(0F, 0F, width.toFloat(), height.toFloat())
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW)
    }
}
