/*
 * A square FrameLayout that stacks a ring image beneath an inner image, both centered, and swaps
 * the inner image's drawable to play photo and video capture animations. The size and ring
 * drawable come from XML attributes read once during construction, and the size is then forced
 * onto every later layout-params assignment. Each public animate method sets a drawable resource
 * on the inner view and passes the view to animateView. animateView starts that drawable only when
 * it is a framework or compat animated vector drawable, and routes its start and end events to the
 * caller's lambdas.
 */
package com.fenriro.sdk.ve.flow.widget

import android.content.Context
import android.graphics.drawable.Animatable2
import android.graphics.drawable.AnimatedVectorDrawable
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import androidx.vectordrawable.graphics.drawable.Animatable2Compat
import androidx.vectordrawable.graphics.drawable.AnimatedVectorDrawableCompat
import com.fenriro.sdk.core.ui.R
import com.fenriro.sdk.ve.flow.R as FlowR

/**
 * The custom record button view
 */
class RecordButtonView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null,
    defStyleAttrs: Int = 0
) : FrameLayout(context, attributeSet, defStyleAttrs) {

    private lateinit var innerView: AppCompatImageView
    private lateinit var ringView: AppCompatImageView

    @DrawableRes
    private var ringDrawable: Int = R.drawable.ic_default

    /**
     * Pixel size from the recordButtonSize attribute, or 0 when it is absent. A value of 0 turns
     * off the size override in setLayoutParams.
     */
    private var recordButtonSize: Int = 0

    init {
        isFocusable = true
        isClickable = true

        // read XML attrs
        val typedArray = context.obtainStyledAttributes(attributeSet, FlowR.styleable.RecordButtonView)
        recordButtonSize =
            typedArray.getDimensionPixelSize(FlowR.styleable.RecordButtonView_recordButtonSize, 0)
        // This goes through the overridden setLayoutParams, which already sees recordButtonSize.
        // With no attribute set, this yields 0 by 0 params.
        layoutParams = ViewGroup.LayoutParams(
            recordButtonSize,
            recordButtonSize
        )

        ringDrawable = typedArray.getResourceId(
            FlowR.styleable.RecordButtonView_recordButtonRingDrawable,
            R.drawable.ic_default
        )
        // Recycled only after the last attribute read, since the typed array must not be used
        // afterwards.
        typedArray.recycle()

        innerView = AppCompatImageView(context).apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
            setImageResource(FlowR.drawable.ic_rec_btn_video_recording)
        }

        ringView = AppCompatImageView(context).apply {
            layoutParams = LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { gravity = Gravity.CENTER }
            setImageResource(ringDrawable)
        }

        // The ring is added first so that the inner view is drawn on top of it.
        addView(ringView)
        addView(innerView)
    }

    override fun setLayoutParams(params: ViewGroup.LayoutParams?) {
        // When a size is configured, any width or height from XML or a parent, such as
        // match_parent, is overwritten on the passed params object itself. For example, a
        // recordButtonSize of 72px turns match_parent by wrap_content into 72px by 72px.
        if (params != null && recordButtonSize > 0) {
            params.width = recordButtonSize
            params.height = recordButtonSize
        }
        super.setLayoutParams(params)
    }

    /**
     * Can be used to change inner view state between video and photo capturing
     * @param isVideo - video state if true, and photo state if false
     */
    fun setInnerViewState(isVideo: Boolean) {
        innerView.setImageResource(
            if (isVideo) {
                FlowR.drawable.ic_rec_btn_video_recording
            } else {
                // The photo drawable is only set here and not started, because this method never
                // calls animateView.
                FlowR.drawable.anim_rec_btn_photo_capturing
            }
        )
    }

    fun animateTakePhoto(onEndCallback: () -> Unit) {
        innerView.setImageResource(FlowR.drawable.anim_rec_btn_photo_capturing)
        // onEndCallback runs only if the resource inflates to an animated vector drawable, since
        // animateView ignores other drawables.
        animateView(innerView, doOnEnd = { onEndCallback.invoke() })
    }

    fun animateStartPhotoCapturing() {
        innerView.setImageResource(FlowR.drawable.anim_rec_btn_photo_capturing_start)
        animateView(innerView)
    }

    fun animateStopPhotoCapturing(onEndCallback: () -> Unit = {}) {
        innerView.setImageResource(FlowR.drawable.anim_rec_btn_photo_capturing_stop)
        animateView(innerView, doOnEnd = { onEndCallback.invoke() })
    }

    fun animateStartVideoRecord(onEndCallback: () -> Unit) {
        innerView.setImageResource(FlowR.drawable.anim_rec_btn_video_recording_start)
        animateView(innerView, doOnEnd = { onEndCallback.invoke() })
    }

    fun animateStopVideoRecord(onEndCallback: (Boolean) -> Unit) {
        innerView.setImageResource(FlowR.drawable.anim_rec_btn_video_recording_stop)
        // The same callback fires twice: with false when the animation starts and with true when
        // it ends.
        animateView(
            innerView,
            doOnStart = { onEndCallback.invoke(false) },
            doOnEnd = { onEndCallback.invoke(true) })
    }

    // Starts the view's animated drawable, if any, running the given actions on start and end
    private fun animateView(
        view: AppCompatImageView,
        doOnStart: () -> Any? = {},
        doOnEnd: () -> Any? = {},
    ) {
        // There is no else branch, so a static drawable is left as it is, nothing is started, and
        // neither lambda runs.
        when (val drawable = view.drawable) {
            is AnimatedVectorDrawableCompat -> {
                // Drops callbacks left on this drawable instance by an earlier call, so a stale
                // doOnEnd cannot fire for this animation.
                drawable.clearAnimationCallbacks()
                drawable.registerAnimationCallback(
                    object : Animatable2Compat.AnimationCallback() {
                        override fun onAnimationStart(animatedDrawable: Drawable?) {
                            doOnStart.invoke()
                        }

                        override fun onAnimationEnd(animatedDrawable: Drawable?) {
                            // Callbacks are cleared before doOnEnd runs, so that lambda can start
                            // another animation on the same drawable without this callback firing
                            // again.
                            drawable.clearAnimationCallbacks()
                            doOnEnd.invoke()
                        }
                    }
                )
                drawable.start()
            }

            is AnimatedVectorDrawable -> {
                // The framework branch mirrors the compat branch above, using the platform
                // Animatable2 callback type.
                drawable.clearAnimationCallbacks()
                drawable.registerAnimationCallback(
                    object : Animatable2.AnimationCallback() {
                        override fun onAnimationStart(animatedDrawable: Drawable?) {
                            doOnStart.invoke()
                        }

                        override fun onAnimationEnd(animatedDrawable: Drawable?) {
                            drawable.clearAnimationCallbacks()
                            doOnEnd.invoke()
                        }
                    }
                )
                drawable.start()
            }
        }
    }
}
