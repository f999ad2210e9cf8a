package com.fenriro.sdk.core.ui.widget

import android.content.Context
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.KeyEvent
import androidx.appcompat.widget.AppCompatEditText
import com.fenriro.sdk.core.ui.R

/**
 * An edit field that picks its text size from the sizes in the array of text_size_range
 * (editor_text_sizes when not set): the biggest size at which the whole text fits the field.
 */
class AutoSizeEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    /**
     * The sizes in px, biggest first.
     */
    private val textSizes: List<Float>

    private var onKeyboardClose: (() -> Unit)? = null

    private var isAdjusting = false

    /**
     * The biggest size of the range, or the current size without a range.
     */
    val biggestTextSize: Float
        get() = textSizes.firstOrNull() ?: textSize

    init {
        val array = context.obtainStyledAttributes(attrs, R.styleable.AutoSizeEditText, defStyleAttr, 0)
        val rangeRes = array.getResourceId(
            R.styleable.AutoSizeEditText_text_size_range, R.array.editor_text_sizes
        )
        array.recycle()
        val sizes = resources.obtainTypedArray(rangeRes)
        textSizes = (0 until sizes.length()).map { sizes.getDimension(it, 0F) }
            .filter { it > 0F }
            .sortedDescending()
        sizes.recycle()
        adjustTextSize()
    }

    /**
     * [block] runs when the keyboard is closed with the back key while this field has it.
     */
    fun setOnKeyboardClose(block: () -> Unit) {
        onKeyboardClose = block
    }

    override fun onKeyPreIme(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
            onKeyboardClose?.invoke()
        }
        return super.onKeyPreIme(keyCode, event)
    }

    override fun onTextChanged(text: CharSequence?, start: Int, lengthBefore: Int, lengthAfter: Int) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter)
        adjustTextSize()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        adjustTextSize()
    }

    private fun adjustTextSize() {
        // The constructor of the super class sets the text before the sizes are read.
        @Suppress("SENSELESS_COMPARISON")
        if (textSizes == null || textSizes.isEmpty() || isAdjusting) return
        val availableWidth = width - compoundPaddingLeft - compoundPaddingRight
        val availableHeight = height - compoundPaddingTop - compoundPaddingBottom
        if (availableWidth <= 0 || availableHeight <= 0) return
        val content = text?.toString().orEmpty()
        val paint = TextPaint(paint)
        val size = textSizes.firstOrNull { size ->
            paint.textSize = size
            measureHeight(content, paint, availableWidth) <= availableHeight
        } ?: textSizes.last()
        if (size != textSize) {
            isAdjusting = true
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
            isAdjusting = false
        }
    }

    private fun measureHeight(content: String, paint: TextPaint, width: Int): Int {
        return StaticLayout.Builder.obtain(content, 0, content.length, paint, width)
            .setLineSpacing(lineSpacingExtra, lineSpacingMultiplier)
            .setIncludePad(includeFontPadding)
            .build()
            .height
    }
}
