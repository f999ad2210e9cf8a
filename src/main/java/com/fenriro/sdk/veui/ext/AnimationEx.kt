package com.fenriro.sdk.veui.ext

import android.animation.Animator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import com.fenriro.sdk.core.ui.ext.accelerateInterpolator
import com.fenriro.sdk.core.ui.ext.updateMargin
import com.fenriro.sdk.veui.R

/**
 * Stop animation if running
 */
internal fun Animator.stopIfRunning() {
    if (isRunning) {
        // end() sets the property to its final value before stopping.
        end()
        cancel()
    }
}

/**
 * Creates [ValueAnimator] which scales the [View] from its current scale to [targetScale]
 */
internal fun View.scaleAnimator(targetScale: Float) = ValueAnimator.ofFloat(scaleY, targetScale).apply {
    interpolator = accelerateInterpolator
    addUpdateListener {
        scaleX = it.animatedValue as Float
        scaleY = it.animatedValue as Float
    }
}

/**
 * Creates animator of the [View] bottom margin; the animator is stored in the view tag
 */
internal fun View.bottomMarginAnimator(from: Int, to: Int) = ObjectAnimator.ofInt(from, to).apply {
    // The animator is kept in the view tag so it can be looked up from the view later.
    setTag(R.id.tag_current_animator, this)
    addUpdateListener {
        updateMargin(bottom = it.animatedValue as Int)
    }
    duration = 250L
    interpolator = accelerateInterpolator
}
