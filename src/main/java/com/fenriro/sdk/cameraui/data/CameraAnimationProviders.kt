/*
 * Camera screen animations, each provider tied to one effect, plus a countdown driven on the main
 * thread. CameraExposureAnimationProvider owns a single ring view. That view must be provided
 * before the animate calls, which do nothing until then. CameraTimerUpdateProvider posts a
 * runnable that reschedules itself, reports whole seconds left, and runs the finish block once the
 * time is used up.
 */
package com.fenriro.sdk.cameraui.data

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.AnimationProvider

/**
 * The exposure ring shown where the preview is tapped; one view, made on first use.
 */
class CameraExposureAnimationProvider : AnimationProvider {

    private var view: View? = null

    /**
     * Returns the cached view when there is one. Otherwise it builds an invisible yellow stroked
     * oval of the dimension size, measures it exactly at that size so its measured width and
     * height are set before layout, and caches it.
     */
    fun provideView(context: Context): View = view ?: View(context).apply {
        val size = context.resources.getDimensionPixelSize(R.dimen.camera_exposure_view_size)
        layoutParams = ViewGroup.LayoutParams(size, size)
        background = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setStroke(EXPOSURE_RING_WIDTH, Color.YELLOW)
        }
        alpha = 0f
        measure(View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY))
        view = this
    }

    fun animateCancelExposure() {
        // Cancelling first stops a running fade, so it cannot raise alpha again after the reset
        // below.
        view?.animate()?.cancel()
        view?.alpha = 0f
    }

    fun animateStartExposure() {
        view?.run {
            // Each call restarts from fully visible and fades out over one second.
            alpha = 1f
            animate().alpha(0f).setDuration(EXPOSURE_ANIMATION_MS).start()
        }
    }

    private companion object {
        const val EXPOSURE_ANIMATION_MS = 1000L
        const val EXPOSURE_RING_WIDTH = 4
    }
}

/**
 * Pulses the record button while a recording runs.
 */
class CameraRecordingAnimationProvider : AnimationProvider {

    fun animateRecording(button: View, recording: Boolean) {
        val scale = if (recording) RECORDING_SCALE else 1f
        button.animate().scaleX(scale).scaleY(scale).start()
    }

    private companion object {
        const val RECORDING_SCALE = 1.3f
    }
}

/**
 * Shows the countdown before a hands-free recording.
 */
class CameraTimerAnimationProvider : AnimationProvider {

    fun animateCountdown(view: TextView, secondsLeft: Long) {
        view.text = secondsLeft.toString()
        view.scaleX = COUNTDOWN_SCALE
        view.scaleY = COUNTDOWN_SCALE
        view.animate().scaleX(1f).scaleY(1f).start()
    }

    private companion object {
        const val COUNTDOWN_SCALE = 2f
    }
}

/**
 * Counts down a hands-free timer on the main thread, once a second, then runs the finish block.
 */
class CameraTimerUpdateProvider {

    private val handler = Handler(Looper.getMainLooper())

    fun start(view: View, durationMs: Long, onTick: (Long) -> Unit, onFinish: () -> Unit) {
        // Starting clears whatever this handler has pending, so a restart never leaves two
        // countdowns running.
        cancel(view)
        var left = durationMs
        handler.post(object : Runnable {
            override fun run() {
                // 3000 ms gives ticks of 3, 2 and 1 a second apart, then the finish a second
                // later. 2500 gives 2, 1 and 0 because of integer division. 0 or less finishes on
                // the first post.
                if (left <= 0) {
                    onFinish()
                } else {
                    onTick(left / 1000)
                    left -= 1000
                    handler.postDelayed(this, 1000)
                }
            }
        })
    }

    fun cancel(view: View) {
        // Passing null removes all callbacks and messages posted to this handler, including the
        // countdown runnable.
        handler.removeCallbacksAndMessages(null)
    }
}
