/*
 * Turns touches on the camera preview into three callbacks: confirmed single taps with their
 * position, double taps as a lens switch, and pinches as a zoom level from 0 to 100. Each event
 * goes to the scale detector first and then to the tap detector. The zoom level lives only in this
 * view, starts at 0 and accumulates across pinches.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import android.view.View

/**
 * Gestures on the preview: a tap (exposure or the effect), a double tap (switch lens) and a pinch
 * (zoom, in percent of the camera's range).
 */
class CameraGesturesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    interface CameraGestureCallback {
        fun onZoomChangedCallback(zoom: Int)
        fun onSingleTapConfirmed(event: MotionEvent, xPosition: Float, yPosition: Float)
        fun onSwitchFacing()
    }

    var exposureEnabled = true

    private var callback: CameraGestureCallback? = null
    private var zoomPercent = 0f

    private val tapDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        // Claiming the down event keeps the rest of the gesture coming to the detector, which taps
        // and double taps need.
        override fun onDown(e: MotionEvent) = true

        // Reported only after the double-tap window passes, so a double tap does not also count as
        // a tap.
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            callback?.onSingleTapConfirmed(e, e.x, e.y)
            return true
        }

        override fun onDoubleTap(e: MotionEvent): Boolean {
            callback?.onSwitchFacing()
            return true
        }
    })

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Each scale step adds its relative change times 100. For example, a factor of 1.05
            // adds 5 and 0.9 removes 10, and the result is clamped to 0..100 before it is
            // truncated to Int.
            zoomPercent = (zoomPercent + (detector.scaleFactor - 1f) * ZOOM_SENSITIVITY).coerceIn(0f, 100f)
            callback?.onZoomChangedCallback(zoomPercent.toInt())
            return true
        }
    })

    fun setCameraGestureCallback(gestureCallback: CameraGestureCallback) {
        callback = gestureCallback
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        return tapDetector.onTouchEvent(event) || super.onTouchEvent(event)
    }

    private companion object {
        const val ZOOM_SENSITIVITY = 100f
    }
}
