package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The recorded clips as segments of a bar whose full width is the mode's maximum duration; the
 * clip being recorded grows after them, and a clip marked for deletion shows in red.
 */
class TimeLineRecorderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    /** The bar's full width stands for [maxDurationMs]. */
    class TimeLineMode(val maxDurationMs: Long)

    private val durations = mutableListOf<Long>()
    private var mode = TimeLineMode(1)
    private var progressMs = 0L
    private var deletableMarked = false
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setTimeLineMode(timeLineMode: TimeLineMode) {
        mode = timeLineMode
        invalidate()
    }

    fun setDurations(list: List<Long>) {
        durations.clear()
        durations.addAll(list)
        deletableMarked = false
        invalidate()
    }

    fun addDuration(durationMs: Long) {
        durations.add(durationMs)
        progressMs = 0
        invalidate()
    }

    fun deleteLast() {
        durations.removeLastOrNull()
        deletableMarked = false
        invalidate()
    }

    fun markDeletable(marked: Boolean) {
        deletableMarked = marked
        invalidate()
    }

    /** [recordedMs] counts every clip of the session plus the running one. */
    fun setProgress(recordedMs: Long) {
        progressMs = (recordedMs - durations.sum()).coerceAtLeast(0)
        invalidate()
    }

    fun hasDurations() = durations.isNotEmpty()

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val scale = width / mode.maxDurationMs.coerceAtLeast(1).toFloat()
        var x = 0f
        durations.forEachIndexed { index, duration ->
            paint.color = if (deletableMarked && index == durations.lastIndex) Color.RED else Color.WHITE
            canvas.drawRect(x, 0f, x + duration * scale - GAP, height.toFloat(), paint)
            x += duration * scale
        }
        paint.color = Color.YELLOW
        canvas.drawRect(x, 0f, x + progressMs * scale, height.toFloat(), paint)
    }

    private companion object {
        const val GAP = 2f
    }
}
