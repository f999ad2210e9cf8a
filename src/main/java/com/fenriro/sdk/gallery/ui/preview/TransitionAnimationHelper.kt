package com.fenriro.sdk.gallery.ui.preview

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.graphics.Rect
import android.view.View
import android.view.animation.AccelerateInterpolator
import android.view.animation.DecelerateInterpolator

/**
 * The last appearance transform is shared state, so every disappearance replays the values from
 * the most recent animateAppearance call, whichever view it was.
 */
object TransitionAnimationHelper {

    private lateinit var viewTransformation: ViewTransformation

    /**
     * Helper to realise a scale based transition from the media widget to the actual view(preview)
     * There are 2 main aspects:
     * we need to scale X, Y
     * and we need to restore the actual position
     * so we:
     * - save the delta between actual place position and the place we want to showw platform view
     * - factor X and Y that will adjust the platform view's size to the widget dimensions
     * at first they are fully applied (press on the widget -> we scale it up to the widget dims
     * and move on top of it) after that we start animation that restores X,Y and scaleX,scaleY -
     * "resizes" the platform to view with the predictable dimensions
     *
     * @param view - the underlying native view we need to make a scale animation to(preview layout presumably)
     * @param initialPosRect - rect that contains widget's position and dimensions
     *
     */
    fun animateAppearance(
        view: View,
        initialPosRect: Rect,
        durationMs: Long
    ) {
        val location: IntArray = intArrayOf(0, 0)
        view.getLocationOnScreen(location)
        val x: Int = location[0]
        val y: Int = location[1]
        // The deltas move the view's top-left corner onto the rect's, e.g. rect top 400 with the
        // view at y 100 gives topDelta 300. The view must be laid out, since a zero width or
        // height gives an infinite scale.
        viewTransformation = ViewTransformation(
            leftDelta = initialPosRect.left - x.toFloat(),
            topDelta = initialPosRect.top - y.toFloat(),
            widthScale = initialPosRect.right / view.width.toFloat(),
            heightScale = initialPosRect.bottom / view.height.toFloat()
        )
        // With the pivot at the top-left, scaling keeps that corner fixed, so the translation
        // alone places it.
        view.pivotX = 0f
        view.pivotY = 0f
        with(viewTransformation) {
            view.scaleX = widthScale
            view.scaleY = heightScale
            view.translationX = leftDelta
            view.translationY = topDelta

            // Starts at the rect's transform and eases back to the view's own size and place.
            view.animate()
                .scaleX(1f)
                .scaleY(1f)
                .translationX(0f)
                .translationY(0f)
                .setInterpolator(AccelerateInterpolator())
                .setDuration(durationMs)
        }
    }

    /**
     * Helper to realise a scale based transition from the media view(preview) to the media widget
     * Idea is to animate view scale and position and create some kind of the dissappearance effect.
     *
     * Attention! You must call animateAppearance() first
     *
     * @param view - the underlying native view we need to make a scale animation to(preview layout presumably)
     * @param onEnd - action to perform when animation is finished
     */
    fun animateDisappearance(
        view: View,
        durationMs: Long,
        onEnd: () -> Unit
    ) {
        // Without a prior appearance there is nothing to reverse, and onEnd is then never called.
        if (!::viewTransformation.isInitialized) return
        view.pivotX = 0f
        view.pivotY = 0f
        view
            .animate()
            .scaleX(viewTransformation.widthScale)
            .scaleY(viewTransformation.heightScale)
            .translationX(viewTransformation.leftDelta)
            .translationY(viewTransformation.topDelta)
            .setInterpolator(DecelerateInterpolator())
            .setDuration(durationMs)
            .setListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    onEnd()
                }
            })
    }

    private data class ViewTransformation(
        val leftDelta: Float,
        val topDelta: Float,
        val widthScale: Float,
        val heightScale: Float
    )
}
