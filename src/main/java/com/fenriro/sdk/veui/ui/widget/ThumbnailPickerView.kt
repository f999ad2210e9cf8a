package com.fenriro.sdk.veui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

/**
 * A row of frames of the video with a frame marker: dragging or tapping moves the marker and
 * reports the position in the video. Disabled, it ignores touches.
 */
class ThumbnailPickerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : View(context, attrs, defStyleAttr) {

    interface ActionCallback {
        /** The view knows its size: this many frames fill its width. */
        fun onLoadThumbs(imagesCountPerScreen: Int)
        fun onPositionChanged(positionMs: Long)
    }

    data class ThumbsMeta(val count: Int, val totalDurationMs: Long)

    private var callback: ActionCallback? = null
    private var meta: ThumbsMeta? = null
    private var thumbs: List<Bitmap> = emptyList()
    private var positionMs = 0L

    private val thumbRect = RectF()
    private val markerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.WHITE
        strokeWidth = resources.displayMetrics.density * 3
    }
    private val emptyPaint = Paint().apply { color = Color.DKGRAY }

    fun setActionCallback(callback: ActionCallback) {
        this.callback = callback
        if (width > 0 && height > 0) callback.onLoadThumbs(countPerScreen(width, height))
    }

    fun setThumbsMeta(meta: ThumbsMeta) {
        this.meta = meta
        invalidate()
    }

    fun setThumbs(thumbs: List<Bitmap>) {
        this.thumbs = thumbs
        invalidate()
    }

    fun forceInvalidate() = invalidate()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        if (w > 0 && h > 0) callback?.onLoadThumbs(countPerScreen(w, h))
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val total = meta?.totalDurationMs ?: return false
        if (!isEnabled || width == 0) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                val newPosition = (event.x.coerceIn(0f, width.toFloat()) / width * total).toLong()
                if (newPosition != positionMs) {
                    positionMs = newPosition
                    callback?.onPositionChanged(positionMs)
                    invalidate()
                }
            }
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val count = meta?.count ?: return
        val thumbWidth = width.toFloat() / count
        for (index in 0 until count) {
            thumbRect.set(index * thumbWidth, 0f, (index + 1) * thumbWidth, height.toFloat())
            val thumb = thumbs.getOrNull(index)
            if (thumb == null) {
                canvas.drawRect(thumbRect, emptyPaint)
            } else {
                canvas.drawBitmap(thumb, centerCrop(thumb, thumbRect), thumbRect, null)
            }
        }
        val total = meta?.totalDurationMs?.takeIf { it > 0 } ?: return
        val left = (positionMs.toFloat() / total * width).coerceAtMost(width - thumbWidth)
        canvas.drawRect(left, 0f, left + thumbWidth, height.toFloat(), markerPaint)
    }

    private fun centerCrop(bitmap: Bitmap, target: RectF): Rect {
        val scale = maxOf(target.width() / bitmap.width, target.height() / bitmap.height)
        val w = (target.width() / scale).toInt()
        val h = (target.height() / scale).toInt()
        return Rect((bitmap.width - w) / 2, (bitmap.height - h) / 2, (bitmap.width + w) / 2, (bitmap.height + h) / 2)
    }

    /** Square frames, e.g. 1000 x 100 px holds 10. */
    private fun countPerScreen(w: Int, h: Int): Int = (w / h).coerceAtLeast(1)
}
