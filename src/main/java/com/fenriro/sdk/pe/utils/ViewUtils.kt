/*
 * Two View helpers: one fades a view in over 300 ms, the other blocks or restores touch handling
 * on a RecyclerView.
 */
package com.fenriro.sdk.pe.utils

import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.recyclerview.widget.RecyclerView

fun View.visibleWithAlpha() {
    val animation = AlphaAnimation(0.0f, 1.0f)
    animation.duration = 300
    animation.setAnimationListener(object : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {}
        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationEnd(animation: Animation?) {
            // The view switches to VISIBLE only when the fade ends and keeps its previous
            // visibility until then.
            visibility = View.VISIBLE
        }
    })

    startAnimation(animation)
}

fun RecyclerView.enableOrDisableInteractions(enable: Boolean) {
    if (enable)
        setOnTouchListener(null)
    else
        setOnTouchListener { _, _ -> true }
}
