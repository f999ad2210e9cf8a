/*
 * Draws a blurred, tinted copy of what the host activity's window shows behind this view. On
 * attach it gets an IBlur from Koin and adds a pre-draw listener to the decor view. Before each
 * frame, that listener has prepare() size the down-sampled bitmaps, renders the decor into
 * bitmapToBlur at this view's offset, and passes the result to IBlur.blur to fill blurredBitmap.
 * onDraw stretches blurredBitmap over the view and paints the overlay color on top. Detaching
 * removes the listener and releases the bitmaps and the blur implementation.
 */
package com.fenriro.sdk.core.ui.widget.blur

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewTreeObserver
import androidx.core.content.ContextCompat
import com.fenriro.sdk.core.ui.R
import org.koin.java.KoinJavaComponent
import kotlin.math.max

class BlurView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0,
) : View(context, attr, defStyle) {

    private var blurredBitmap: Bitmap? = null
    private var blurringCanvas: Canvas? = null
    private var isRendering = false
    private val paint = Paint()
    private val srcRect = Rect()
    private val dstRect = Rect()

    private var dirty = false

    private var bitmapToBlur: Bitmap? = null
    private var blurImpl: IBlur? = null
    private var decorView: View? = null

    private var downSampleFactor = DEFAULT_DOWN_SAMPLE_FACTOR
    private var overlayColor: Int = ContextCompat.getColor(context, R.color.blur_view_default_color)
    private var blurRadius = context.resources.getDimension(R.dimen.blur_view_default_radius)

    /**
     * Captured before prepare() so a newly allocated blurredBitmap can be detected. Only in that
     * case is invalidate() called.
     */
    private val preDrawListener = ViewTreeObserver.OnPreDrawListener {
        val location = IntArray(2)
        val oldBmp = blurredBitmap
        val decor = decorView ?: return@OnPreDrawListener true
        if (isShown && prepare()) {
            val internalBlurringCanvas = blurringCanvas ?: return@OnPreDrawListener true
            val internalBmpToBlur = bitmapToBlur ?: return@OnPreDrawListener true
            val internalBlurredBmp = blurredBitmap ?: return@OnPreDrawListener true
            val forceRedraw = internalBlurredBmp != oldBmp
            decor.getLocationOnScreen(location)
            // The offset is the view's screen position minus the decor's. For example, a decor at
            // (0,24) and a view at (100,300) give (100,276). Translating by the negative offset
            // maps the view's top-left to the bitmap origin.
            var x = -location[0]
            var y = -location[1]
            getLocationOnScreen(location)
            x += location[0]
            y += location[1]

            // Keeps the overlay's RGB but zeroes its alpha, so the bitmap starts fully
            // transparent.
            internalBmpToBlur.eraseColor(overlayColor and 0x00FFFFFF)
            val rc = internalBlurringCanvas.save()
            isRendering = true
            // Maps view pixels to bitmap pixels. A 400 px wide view with a 100 px bitmap gives sx
            // = 0.25.
            val sx = internalBmpToBlur.width.toFloat() * 1f / width
            val sy = internalBmpToBlur.height.toFloat() * 1f / height
            internalBlurringCanvas.scale(sx, sy)
            internalBlurringCanvas.translate(-x.toFloat(), -y.toFloat())
            // The decor background is painted first so that the content drawn by decor.draw sits
            // on top of it.
            if (decor.background != null) {
                decor.background.draw(internalBlurringCanvas)
            }
            decor.draw(internalBlurringCanvas)
            isRendering = false
            internalBlurringCanvas.restoreToCount(rc)
            blur(internalBmpToBlur, internalBlurredBmp)
            if (forceRedraw) {
                invalidate()
            }
        }

        true
    }

    init {
        context.obtainStyledAttributes(attr, R.styleable.BlurView).apply {
            blurRadius = getDimension(R.styleable.BlurView_blur_radius, blurRadius)
            downSampleFactor = getFloat(R.styleable.BlurView_downsample_factor, downSampleFactor)
            overlayColor = getColor(R.styleable.BlurView_overlay_color, overlayColor)
            recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Resolved on every attach, because detaching sets blurImpl back to null.
        blurImpl = getBlurImpl()
        decorView = getActivityDecorView()
        decorView?.viewTreeObserver?.addOnPreDrawListener(preDrawListener)
    }

    override fun onDetachedFromWindow() {
        decorView?.viewTreeObserver?.removeOnPreDrawListener(preDrawListener)
        release()
        blurImpl = null
        bitmapToBlur = null
        super.onDetachedFromWindow()
    }

    override fun draw(canvas: Canvas) {
        // isRendering is true only while the listener draws the decor off-screen. During that pass
        // this view paints nothing into its own input.
        if (isRendering) {
            // Quit here, don't draw views above me
        } else super.draw(canvas)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // srcRect and dstRect keep left and top at 0, so only right and bottom need updating. When
        // there is no bitmap, the overlay still fills whatever size dstRect last had.
        blurredBitmap?.let { bitmap ->
            srcRect.right = bitmap.width
            srcRect.bottom = bitmap.height
            dstRect.right = width
            dstRect.bottom = height
            canvas.drawBitmap(bitmap, srcRect, dstRect, null)
        }

        paint.color = overlayColor
        canvas.drawRect(dstRect, paint)
    }

    private fun prepare(): Boolean {
        val radius = blurRadius
        // A zero radius frees the bitmaps and skips the frame, so nothing new is blurred.
        if (radius == 0f) {
            release()
            return false //not ready
        }
        var downSampleFactor = downSampleFactor
        // Radius 200 with factor 4 gives a scale of 50, which is above 25. The factor then becomes
        // 4·50/25 = 8 and the scale 25, so a 400 px wide view gets a 50 px wide bitmap.
        var scaleFactor = radius / downSampleFactor
        // radius must be 0 < r <= 25
        if (scaleFactor > MAX_BLUR_RADIUS) {
            downSampleFactor = downSampleFactor * scaleFactor / MAX_BLUR_RADIUS
            scaleFactor = MAX_BLUR_RADIUS
        }
        val scaledWidth = max(1, (width / downSampleFactor).toInt())
        val scaledHeight = max(1, (height / downSampleFactor).toInt())
        // Also true when no blurredBitmap exists yet, which forces the first allocation.
        val isSizeChanged = blurredBitmap?.let { it.width != scaledWidth || it.height != scaledHeight } ?: true
        if (bitmapToBlur == null || blurringCanvas == null || isSizeChanged) {
            dirty = true
            releaseBitmap() //release old bitmap

            val bitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
            bitmapToBlur = bitmap
            blurringCanvas = Canvas(bitmap)

            blurredBitmap = Bitmap.createBitmap(scaledWidth, scaledHeight, Bitmap.Config.ARGB_8888)
        }
        // dirty is set only when the bitmaps are reallocated. The IBlur is then prepared again for
        // the new input bitmap and scale.
        if (dirty) {
            val internalBmpToBlur = bitmapToBlur ?: return false
            blurImpl?.prepare(internalBmpToBlur, scaleFactor)
            dirty = false
        }
        return true
    }

    private fun release() {
        releaseBitmap()
        blurImpl?.release()
    }

    private fun releaseBitmap() {
        bitmapToBlur?.recycle()
        blurredBitmap?.recycle()
    }

    private fun blur(bitmapToBlur: Bitmap, blurredBitmap: Bitmap) {
        blurImpl?.blur(bitmapToBlur, blurredBitmap)
    }

    private fun getActivityDecorView(): View? {
        var ctx: Context? = context
        // Walks the chain of base contexts until it finds an Activity. If none is found, no
        // listener is added and nothing gets blurred.
        while (ctx != null && ctx !is Activity && ctx is ContextWrapper) {
            ctx = ctx.baseContext
        }
        return (ctx as? Activity)?.window?.decorView
    }

    private fun getBlurImpl(): IBlur =
        KoinJavaComponent.inject<IBlur>(IBlur::class.java).value

    companion object {
        // blur radius must not exceed 25
        private const val MAX_BLUR_RADIUS = 25f
        /**
         * With the default factor of 4, the blur bitmaps are a quarter of the view's width and
         * height.
         */
        private const val DEFAULT_DOWN_SAMPLE_FACTOR = 4f
    }
}
