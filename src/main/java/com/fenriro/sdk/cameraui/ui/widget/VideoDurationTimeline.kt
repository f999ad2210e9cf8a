/*
 * Keeps the requested duration clamped: the setter reruns whenever the minimum, maximum or
 * recorded duration changes. Touches along the width are mapped onto the min..max range. The bar
 * is drawn dark, with a grey recorded part and a white cursor. Setting maxDurationMs moves the
 * request to the new maximum, so it has to be set before requestedDurationMs.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * Picks how long a hands-free recording runs: the bar spans from [minDurationMs] to
 * [maxDurationMs], the part already recorded is greyed and the cursor is dragged to the
 * [requestedDurationMs].
 */
class VideoDurationTimeline @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    interface ActionCallback {
        fun onRequestedDurationChanged(requestedDurationMs: Long)
    }

    var minDurationMs = 0L
        set(value) {
            field = value
            // Reassigns the request to itself to rerun the clamp against the new minimum.
            requestedDurationMs = requestedDurationMs
        }
    var maxDurationMs = 0L
        set(value) {
            field = value
            requestedDurationMs = value
        }
    var recordedDurationMs = 0L
        set(value) {
            field = value
            requestedDurationMs = requestedDurationMs
        }

    /** Kept between the recorded duration plus the minimum and the maximum. */
    var requestedDurationMs = 0L
        set(value) {
            // The lower bound is capped at the maximum, so coerceIn never gets a start above its
            // end. For example, with min 3000, max 60000 and recorded 58000, the lower bound is
            // min(61000, 60000) = 60000, so every request becomes 60000.
            field = value.coerceIn(minOf(recordedDurationMs + minDurationMs, maxDurationMs), maxDurationMs)
            invalidate()
        }

    private var callback: ActionCallback? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setOnActionCallback(actionCallback: ActionCallback) {
        callback = actionCallback
    }

    /** The x offset of [durationMs] past the minimum, in pixels from the left. */
    fun durationToPosition(durationMs: Long): Float {
        // At least 1, so equal minimum and maximum do not divide by zero.
        val range = (maxDurationMs - minDurationMs).coerceAtLeast(1)
        return width * durationMs / range.toFloat()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Touches are ignored while disabled or before layout, where a width of 0 would leave the
        // fraction undefined.
        if (!isEnabled || width == 0) return false
        val fraction = (event.x / width).coerceIn(0f, 1f)
        // For example, with width 600, x 300, min 3000 and max 63000, the result is 3000 + 30000 =
        // 33000. The setter then clamps it, and the callback receives the clamped value.
        requestedDurationMs = minDurationMs + ((maxDurationMs - minDurationMs) * fraction).toLong()
        callback?.onRequestedDurationChanged(requestedDurationMs)
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        paint.color = Color.DKGRAY
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
        paint.color = Color.GRAY
        canvas.drawRect(0f, 0f, durationToPosition(recordedDurationMs), height.toFloat(), paint)
        paint.color = Color.WHITE
        val cursor = durationToPosition(requestedDurationMs - minDurationMs)
        canvas.drawRect(cursor - CURSOR_HALF_WIDTH, 0f, cursor + CURSOR_HALF_WIDTH, height.toFloat(), paint)
    }

    private companion object {
        const val CURSOR_HALF_WIDTH = 3f
    }
}
