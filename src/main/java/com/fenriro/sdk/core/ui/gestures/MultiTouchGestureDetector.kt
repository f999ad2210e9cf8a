package com.fenriro.sdk.core.ui.gestures

import android.view.MotionEvent
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.hypot

/**
 * Turns the touches of a view that follows the fingers (moved, scaled and rotated by the caller)
 * into move, scale and rotate steps. Events are in the view's own coordinates, so each step is
 * measured from where the gesture started in the view: once the caller applies a step, the
 * fingers are back at that place. A short touch that does not move is a click.
 */
class MultiTouchGestureDetector(
    private val callback: ActionCallback,
    private val config: ActionConfig = ActionConfig()
) {

    interface ActionCallback {
        fun onStart()
        fun onEnd()
        fun onScaleStart()
        fun onScaleEnd()
        fun onRotateStart()
        fun onRotateEnd()
        fun onClick()

        /**
         * [scale] multiplies the current scale of the view.
         */
        fun onScale(scale: Float)

        /**
         * [moveX] and [moveY] are in the view's coordinates; [fingerX] and [fingerY] are the
         * position of the finger on the screen.
         */
        fun onMove(moveX: Float, moveY: Float, fingerX: Float, fingerY: Float)

        /**
         * [rotation] in degrees is added to the rotation of the view.
         */
        fun onRotate(rotation: Float)
    }

    data class ActionConfig(
        val isMoveEnabled: Boolean = true,
        val isScaleEnabled: Boolean = true,
        val isRotateEnabled: Boolean = true
    )

    private var anchorX = 0F
    private var anchorY = 0F
    private var anchorSpan = 0F
    private var anchorAngle = 0F
    private var downTimeMs = 0L
    private var isClickCandidate = false
    private var isMultiTouch = false

    fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                anchorX = event.x
                anchorY = event.y
                downTimeMs = event.eventTime
                isClickCandidate = true
                callback.onStart()
            }
            MotionEvent.ACTION_POINTER_DOWN -> {
                if (!isMultiTouch && event.pointerCount == 2) {
                    isMultiTouch = true
                    isClickCandidate = false
                    anchorX = focusX(event)
                    anchorY = focusY(event)
                    anchorSpan = span(event)
                    anchorAngle = angle(event)
                    if (config.isScaleEnabled) callback.onScaleStart()
                    if (config.isRotateEnabled) callback.onRotateStart()
                }
            }
            MotionEvent.ACTION_MOVE -> handleMove(event)
            MotionEvent.ACTION_POINTER_UP -> {
                if (isMultiTouch) {
                    endMultiTouch()
                    // The finger that stays down becomes the anchor of the move.
                    val index = if (event.actionIndex == 0) 1 else 0
                    anchorX = event.getX(index)
                    anchorY = event.getY(index)
                }
            }
            MotionEvent.ACTION_UP -> {
                if (isMultiTouch) endMultiTouch()
                if (isClickCandidate && event.eventTime - downTimeMs <= CLICK_TIMEOUT_MS) {
                    callback.onClick()
                }
                callback.onEnd()
            }
            MotionEvent.ACTION_CANCEL -> {
                if (isMultiTouch) endMultiTouch()
                callback.onEnd()
            }
        }
        return true
    }

    private fun handleMove(event: MotionEvent) {
        val x = if (isMultiTouch && event.pointerCount >= 2) focusX(event) else event.x
        val y = if (isMultiTouch && event.pointerCount >= 2) focusY(event) else event.y
        val moveX = x - anchorX
        val moveY = y - anchorY
        if (isClickCandidate && (abs(moveX) > CLICK_SLOP_PX || abs(moveY) > CLICK_SLOP_PX)) {
            isClickCandidate = false
        }
        if (!isClickCandidate && config.isMoveEnabled) {
            callback.onMove(moveX, moveY, event.rawX, event.rawY)
        }
        if (isMultiTouch && event.pointerCount >= 2) {
            val span = span(event)
            if (config.isScaleEnabled && anchorSpan > 0F && span > 0F) {
                callback.onScale(span / anchorSpan)
            }
            if (config.isRotateEnabled) {
                // Kept within -180..180, so crossing the negative x axis is not a full turn.
                var rotation = angle(event) - anchorAngle
                if (rotation > 180F) rotation -= 360F
                if (rotation < -180F) rotation += 360F
                callback.onRotate(rotation)
            }
        }
    }

    private fun endMultiTouch() {
        isMultiTouch = false
        if (config.isScaleEnabled) callback.onScaleEnd()
        if (config.isRotateEnabled) callback.onRotateEnd()
    }

    private fun focusX(event: MotionEvent) = (event.getX(0) + event.getX(1)) / 2

    private fun focusY(event: MotionEvent) = (event.getY(0) + event.getY(1)) / 2

    private fun span(event: MotionEvent) =
        hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0))

    private fun angle(event: MotionEvent) = Math.toDegrees(
        atan2(
            (event.getY(1) - event.getY(0)).toDouble(),
            (event.getX(1) - event.getX(0)).toDouble()
        )
    ).toFloat()

    companion object {
        private const val CLICK_TIMEOUT_MS = 300L
        private const val CLICK_SLOP_PX = 10F
    }
}
