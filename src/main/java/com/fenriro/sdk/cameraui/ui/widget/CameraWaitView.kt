/*
 * Lays a full-size, centre-cropped image over the view's own background. One call clears the image
 * and shows a translucent black fill. The other shows a given bitmap at reduced opacity. Apart
 * from the image itself, neither call undoes what the other set.
 */
package com.fenriro.sdk.cameraui.ui.widget

import android.content.Context
import android.graphics.Bitmap
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView

/**
 * Covers the preview while the camera moves on: dimmed, or with the photo just taken.
 */
class CameraWaitView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val imageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        // This resolves to the frame's addView, because ImageView is not a ViewGroup. The image
        // therefore becomes the frame's first child and fills it.
        addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    fun showBlurredBackground() {
        imageView.setImageDrawable(null)
        setBackgroundColor(DIM_COLOR)
    }

    fun showBlurredImage(photo: Bitmap) {
        imageView.setImageBitmap(photo)
        imageView.alpha = PHOTO_ALPHA
    }

    private companion object {
        /**
         * Translucent black in ARGB form. toInt is needed because the hex literal is larger than
         * Int can hold, so it is read as a Long.
         */
        const val DIM_COLOR = 0xB3000000.toInt()
        const val PHOTO_ALPHA = 0.6f
    }
}
