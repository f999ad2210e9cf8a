package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The timeline of one effect applied while a button is held: each press adds a block from where
 * it started to where it stopped, in pixels of the timeline, scrolled with the timeline.
 */
internal class TimelineSingleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    interface ActionCallback {
        fun getCurrentPosition(): Int
        fun getStartPosition(): Int
        fun getMaxPosition(): Int
    }

    private var actionCallback: ActionCallback? = null
    private val applied = mutableListOf<IntRange>()
    private var applyingFrom: Int? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.argb(200, 255, 176, 0) }

    fun setActionCallback(callback: ActionCallback?) {
        actionCallback = callback
    }

    fun startApplying(position: Int) {
        applyingFrom = position
        invalidate()
    }

    /** Ends the block begun by startApplying; a block that ends before it starts is turned round. */
    fun stopApplying(position: Int) {
        val from = applyingFrom ?: return
        applyingFrom = null
        applied += minOf(from, position)..maxOf(from, position)
        invalidate()
    }

    fun removeLastEffect() {
        applied.removeLastOrNull()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val callback = actionCallback ?: return
        val offset = callback.getStartPosition() - callback.getCurrentPosition()
        applied.forEach { canvas.drawRect((offset + it.first).toFloat(), 0f, (offset + it.last).toFloat(), height.toFloat(), paint) }
        // The block being applied runs up to the playhead.
        applyingFrom?.let {
            val end = callback.getCurrentPosition().coerceAtMost(callback.getMaxPosition())
            canvas.drawRect((offset + it).toFloat(), 0f, (offset + end).toFloat(), height.toFloat(), paint)
        }
    }
}
