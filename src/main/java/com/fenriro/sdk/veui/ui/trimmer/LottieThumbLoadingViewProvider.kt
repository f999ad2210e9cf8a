/*
 * Supplies a centered, endlessly looping Lottie loading animation for thumbnails. The view is
 * built on the first request and cached, so every later call returns that same instance.
 */
package com.fenriro.sdk.veui.ui.trimmer

import android.content.Context
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.fenriro.sdk.core.data.ViewProvider
import com.fenriro.sdk.veui.R

internal class LottieThumbLoadingViewProvider : ViewProvider {
    private var animationView: LottieAnimationView? = null

    /**
     * The context is used only on the first call. Later calls return the cached view even when
     * they pass a different context.
     */
    override fun provideView(context: Context): LottieAnimationView = animationView ?: buildView(context)

    @Suppress("MagicNumber")
    private fun buildView(context: Context): LottieAnimationView {
        return LottieAnimationView(context).apply {
            setAnimation(R.raw.thumbs_loading_animation)
            layoutParams = FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER
            )
            // The animation loops without end and starts playing as soon as the view is built,
            // before it is attached.
            repeatCount = LottieDrawable.INFINITE
            scaleType = ImageView.ScaleType.FIT_XY
            playAnimation()
        }.also {
            // Caching the view here is what lets the next provideView call skip buildView.
            animationView = it
        }
    }
}
