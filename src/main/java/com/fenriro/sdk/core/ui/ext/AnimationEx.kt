package com.fenriro.sdk.core.ui.ext

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateInterpolator
import androidx.core.animation.doOnEnd
import androidx.core.animation.doOnStart

val accelerateInterpolator = AccelerateInterpolator()

/**
 * Starts [animator] for [duration] ms, running [startAction] when it starts and [endAction] when
 * it ends or is cancelled.
 */
fun animate(
    animator: Animator,
    duration: Long,
    startAction: () -> Unit = {},
    endAction: () -> Unit = {}
) {
    animator.duration = duration
    animator.doOnStart { startAction() }
    animator.doOnEnd { endAction() }
    animator.start()
}

fun animate(
    animator: ValueAnimator,
    duration: Long,
    startCallback: () -> Unit = {},
    endCallback: () -> Unit = {}
) {
    animate(animator as Animator, duration, startAction = startCallback, endAction = endCallback)
}

/**
 * Slides the view up by its height, out of sight above its place.
 */
fun View.shiftToTopAnimator(): Animator =
    yShiftAnimator(translationY, -height.toFloat())

/**
 * Slides the view from where it is down to its place.
 */
fun View.shiftToBottomAnimator(): Animator =
    yShiftAnimator(translationY, 0F)

fun View.yShiftAnimator(from: Float, to: Float): ValueAnimator =
    ObjectAnimator.ofFloat(this, View.TRANSLATION_Y, from, to).apply {
        interpolator = accelerateInterpolator
    }

/**
 * Stops the animation if running; the animated property gets its final value.
 */
fun Animator.stopIfRunning() {
    if (isRunning) {
        end()
        cancel()
    }
}
