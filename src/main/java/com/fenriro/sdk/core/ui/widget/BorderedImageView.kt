package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import com.fenriro.sdk.core.ui.R

/**
 * An image view with round corners (a [RoundedImageView]) and a border drawn over the image. The
 * border drawable follows the state of the view, so a selector shows the border only when
 * selected, for example.
 */
class BorderedImageView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RoundedImageView(context, attrs, defStyleAttr) {

    var cornerRadius: Float
        get() = radius
        set(value) {
            radius = value
        }

    var borderDrawable: Drawable? = null
        set(value) {
            field?.callback = null
            field = value
            value?.callback = this
            value?.state = drawableState
            invalidate()
        }

    init {
        context.obtainStyledAttributes(attrs, R.styleable.BorderedImageView, defStyleAttr, 0).apply {
            cornerRadius = getDimension(R.styleable.BorderedImageView_bordered_image_corner_radius, 0F)
            borderDrawable = getDrawable(R.styleable.BorderedImageView_bordered_image_border_drawable)
            recycle()
        }
    }

    /** Shows the border: the view is selected, so a selector border shows its selected state. */
    fun setDrawBorder(draw: Boolean) {
        isSelected = draw
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        borderDrawable?.let {
            it.setBounds(0, 0, width, height)
            it.draw(canvas)
        }
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        borderDrawable?.let {
            if (it.isStateful && it.setState(drawableState)) {
                invalidate()
            }
        }
    }

    override fun verifyDrawable(who: Drawable): Boolean =
        who == borderDrawable || super.verifyDrawable(who)
}
