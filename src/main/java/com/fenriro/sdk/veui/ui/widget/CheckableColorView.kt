/*
 * Draws one oval GradientDrawable as its background: setColor gives a solid fill, setColors a
 * gradient, and the checked state changes only that drawable's stroke.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

/** A round swatch of one colour or a gradient; a checked swatch has a white ring. */
class CheckableColorView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs), Checkable {

    private val swatch = GradientDrawable().apply { shape = GradientDrawable.OVAL }
    private var checked = false

    init {
        background = swatch
    }

    fun setColor(color: Int) {
        swatch.setColor(color)
    }

    fun setColors(colors: IntArray) {
        swatch.colors = colors
    }

    override fun isChecked() = checked

    override fun setChecked(checked: Boolean) {
        this.checked = checked
        // The ring is 3dp converted to pixels; a width of 0 removes it.
        swatch.setStroke(if (checked) (3 * resources.displayMetrics.density).toInt() else 0, Color.WHITE)
    }

    override fun toggle() = setChecked(!checked)
}
