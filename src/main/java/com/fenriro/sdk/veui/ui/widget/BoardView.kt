/*
 * Hit-tests touches against the frames of the object effects visible at the current position,
 * turns a drag into new video coordinates and reports tap, start, move, end and delete to its
 * OnActionCallback. The setters store the effect set, playhead position and viewport and
 * invalidate, so onDraw frames the dragged or else the selected effect. A gesture's state lives in
 * dragged, draggedParams, the down point and moved from ACTION_DOWN until ACTION_UP or
 * ACTION_CANCEL clears it. Coordinates go from video pixels to view pixels through mapping and
 * frameOf; drag offsets go back by dividing by the scale.
 */
package com.fenriro.sdk.veui.ui.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Size
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.fenriro.sdk.core.domain.ImageLoader
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.veui.databinding.ViewEditorBoardBinding
import com.fenriro.sdk.veui.domain.ObjectEffectCoordinatesParams
import com.fenriro.sdk.veui.domain.effects.ObjectEffect
import kotlin.math.abs

/**
 * The area over the video where the object effects (texts, stickers, blur) shown at the current
 * position are tapped, moved and dropped on the delete button. Coordinates are the video's pixels,
 * mapped to the player's viewport; the effects themselves are drawn by the player, the board only
 * frames the one being handled.
 */
class BoardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    interface OnActionCallback {
        fun onClick(effect: ObjectEffect?)
        fun onStartAction(effect: ObjectEffect)
        fun onMove(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams)
        fun onEndAction(effect: ObjectEffect, coordinatesParams: ObjectEffectCoordinatesParams)
        fun onDelete(effect: ObjectEffect)
        fun getVideoSize(): Size
    }

    private val binding = ViewEditorBoardBinding.inflate(LayoutInflater.from(context), this)
    /**
     * Distance in pixels the finger must travel from the down point before a press counts as a
     * drag rather than a tap.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
        color = Color.WHITE
    }

    private var callback: OnActionCallback? = null
    private var imageLoader: ImageLoader? = null
    private var effects: Set<ObjectEffect> = emptySet()
    private var positionMs = 0L
    private var viewport: GlViewport? = null
    /**
     * When false, onTouchEvent returns false at once, so the board consumes no touches.
     */
    private var gesturesAllowed = true
    /**
     * The effect framed while nothing is dragged; only updateEffect sets it.
     */
    private var selected: ObjectEffect? = null

    /**
     * Gesture state: dragged keeps the effect as it was at the down, and draggedParams its
     * coordinates shifted by the drag so far.
     */
    private var dragged: ObjectEffect? = null
    private var draggedParams: ObjectEffectCoordinatesParams? = null
    private var downX = 0f
    private var downY = 0f
    private var moved = false

    init {
        // A FrameLayout skips onDraw by default; without this the frame is never drawn.
        setWillNotDraw(false)
    }

    fun setOnActionCallback(callback: OnActionCallback?) {
        this.callback = callback
    }

    fun setImageLoader(imageLoader: ImageLoader) {
        this.imageLoader = imageLoader
    }

    fun setEffects(effects: Set<ObjectEffect>) {
        this.effects = effects
        invalidate()
    }

    fun setPosition(positionMs: Long) {
        this.positionMs = positionMs
        invalidate()
    }

    fun setScreenViewport(viewport: GlViewport?) {
        this.viewport = viewport
        invalidate()
    }

    /**
     * Frames the given effect, null for none, and takes its new state into the board's set.
     */
    fun updateEffect(effect: ObjectEffect?) {
        selected = effect
        if (effect != null) {
            // Effects are matched by uuid, so a changed copy replaces the stored one; an effect
            // whose uuid is not in the set is not added.
            effects = effects.map { if (it.uuid == effect.uuid) effect else it }.toSet()
        }
        invalidate()
    }

    fun allowGestures(allow: Boolean) {
        gesturesAllowed = allow
    }

    /**
     * Both ends are included: start 1000 and duration 500 show at positions 1000 through 1500.
     * Sorted by creation time, oldest first.
     */
    private fun visibleEffects(): List<ObjectEffect> = effects
        .filter { positionMs >= it.startOnTimelineMs && positionMs <= it.startOnTimelineMs + it.effectDurationMs }
        .sortedBy { it.creationTimestampMs }

    /** View pixels per video pixel, and the video's origin in the view. */
    private fun mapping(): Triple<Float, Float, Float> {
        val videoSize = callback?.getVideoSize()
        val port = viewport ?: GlViewport(width, height)
        // Without a callback, or with a zero video width, video pixels are view pixels. Without a
        // viewport the whole view is used, with origin 0,0.
        if (videoSize == null || videoSize.width == 0) return Triple(1f, 0f, 0f)
        // Only widths give the scale, and it serves both axes. A 540-wide viewport at (0, 120)
        // over a 1080-wide video gives scale 0.5 and origin (0, 120).
        return Triple(port.getWidth().toFloat() / videoSize.width, port.x.toFloat(), port.y.toFloat())
    }

    private fun frameOf(params: ObjectEffectCoordinatesParams): RectF {
        val (scale, originX, originY) = mapping()
        val width = params.width * params.scale * scale
        val height = params.height * params.scale * scale
        // The effect's own scale resizes the box about the unscaled box's centre. With x 100,
        // width 200, effect scale 1.5 and view scale 0.5: the centre is 100 and the width 150, so
        // left 25 and right 175.
        val centerX = originX + (params.x + params.width / 2f) * scale
        val centerY = originY + (params.y + params.height / 2f) * scale
        return RectF(centerX - width / 2f, centerY - height / 2f, centerX + width / 2f, centerY + height / 2f)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The dragged effect is framed at its dragged coordinates even when not visible at the
        // position; a selected effect is framed only while visible.
        val framed = dragged ?: selected ?: return
        if (framed !in visibleEffects() && dragged == null) return
        canvas.drawRect(frameOf(draggedParams ?: framed.coordinatesParams), framePaint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!gesturesAllowed) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // The effect drawn last is on top, so it takes the touch.
                val hit = visibleEffects().lastOrNull { frameOf(it.coordinatesParams).contains(event.x, event.y) }
                // A miss reports onClick(null); returning false means the rest of this gesture is
                // not delivered to the board.
                if (hit == null) {
                    callback?.onClick(null)
                    return false
                }
                dragged = hit
                draggedParams = hit.coordinatesParams
                downX = event.x
                downY = event.y
                moved = false
                binding.editorBoardDeleteImage.isVisible = true
                callback?.onStartAction(hit)
            }
            MotionEvent.ACTION_MOVE -> {
                val effect = dragged ?: return false
                val dx = event.x - downX
                val dy = event.y - downY
                // Under the slop on both axes the press can still be a tap. Once past it, moved
                // stays true for the rest of the gesture, even if the finger comes back.
                if (!moved && abs(dx) < touchSlop && abs(dy) < touchSlop) return true
                moved = true
                // Offsets are in view pixels and measured from the down, not summed per event;
                // dividing by the scale gives video pixels, so scale 0.5 and dx 30 move x by 60.
                val scale = mapping().first
                val params = effect.coordinatesParams.copy(
                    x = effect.coordinatesParams.x + dx / scale,
                    y = effect.coordinatesParams.y + dy / scale
                )
                draggedParams = params
                callback?.onMove(effect, params)
                invalidate()
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                val effect = dragged ?: return false
                val params = draggedParams ?: effect.coordinatesParams
                val delete = binding.editorBoardDeleteImage
                // Only a drag can delete: a press that never passed the slop ends as a tap even if
                // lifted over the delete image.
                val overDelete = moved && event.x >= delete.left && event.x <= delete.right &&
                    event.y >= delete.top && event.y <= delete.bottom
                dragged = null
                draggedParams = null
                delete.isVisible = false
                when {
                    overDelete -> callback?.onDelete(effect)
                    else -> {
                        callback?.onEndAction(effect, params)
                        // A cancel never counts as a tap. onEndAction always comes first, on a tap
                        // with unchanged coordinates.
                        if (!moved && event.actionMasked == MotionEvent.ACTION_UP) callback?.onClick(effect)
                    }
                }
                invalidate()
            }
        }
        return true
    }
}
