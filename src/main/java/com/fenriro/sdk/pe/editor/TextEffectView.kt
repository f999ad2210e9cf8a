/*
 * Shows each text effect as an ImageView child that carries its TextEffectData in a view tag, and
 * lets the user drag, scale and rotate those children with a per-child multi-touch detector.
 * setEffects syncs the children to a set of effects by id: it removes children whose id is gone,
 * updates matching ones in place, adds new ones and deletes those whose text is empty, deferring
 * the work until the next layout if the view is not laid out yet. screenViewport clips drawing in
 * onLayout and re-applies stored effects when it changes. currentViewInTouch is set in a gesture's
 * onStart and cleared in onEnd, so only one child reacts to a gesture at a time, and results leave
 * through OnActionCallback.
 */
package com.fenriro.sdk.pe.editor

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.core.view.children
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.ui.gestures.MultiTouchGestureDetector
import com.fenriro.sdk.pe.R
import com.fenriro.sdk.pe.editor.data.TextCoordinatesParams
import com.fenriro.sdk.pe.editor.data.TextEffectData
import com.fenriro.sdk.pe.utils.PhotoEditorGlideImageLoader
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

internal class TextEffectView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle) {

    private var imageLoader: PhotoEditorGlideImageLoader? = null
    /**
     * Receives onClick with the touched effect, or with null when a down event hits no child, and
     * onEndAction with the child's final position, size, scale and rotation when a gesture ends.
     */
    var onActionCallback: OnActionCallback? = null
    /**
     * When false, onInterceptTouchEvent consumes every event and the child touch listeners return
     * false, so no child can be moved.
     */
    var isGesturesEnabled: Boolean = true
    /**
     * Until this is set, setEffects stores effects without creating views; setting it adds or
     * repositions children through updateEffectsView.
     */
    var screenViewport: GlViewport? = null
        set(value) {
            field = value
            // request for layout in order to properly reapply clip rect
            requestLayout()
            updateEffectsView()
        }
    /**
     * The child whose gesture is running; while non-null, other children's touch listeners return
     * false.
     */
    private var currentViewInTouch: View? = null
    /**
     * Last set passed to setEffects; updateEffectsView walks it to rebuild or reposition children.
     */
    private var objectEffects: Set<TextEffectData> = setOf()
    private val clipRect: Rect = Rect()

    init {
        layoutDirection = LAYOUT_DIRECTION_LTR
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        return if (isGesturesEnabled) {
            super.onInterceptTouchEvent(event)
        } else {
            // when gesture are disabled need to intercept all incoming events
            // so they are not passed to child views
            true
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // Without a viewport the previous clip bounds stay in place.
        screenViewport ?: return
        // For a viewport at x=0, y=100 with size 1080x1440 the clip becomes (0, 100, 1080, 1540)
        // in this view's coordinates.
        clipRect.set(
            screenViewport!!.x,
            screenViewport!!.y,
            screenViewport!!.x + screenViewport!!.getWidth(),
            screenViewport!!.y + screenViewport!!.getHeight()
        )
        // clip drawing to the screen viewport area
        clipBounds = clipRect
    }

    fun setImageLoader(imageLoader: PhotoEditorGlideImageLoader) {
        this.imageLoader = imageLoader
    }

    fun setEffects(objectEffects: Set<TextEffectData>) {
        // Children are positioned only once this view has a valid layout; otherwise the work waits
        // for the next layout change.
        if (isLaidOut && !isLayoutRequested) {
            // toSet makes a new set, so later changes to the caller's set do not alter the stored
            // one.
            this.objectEffects = objectEffects.toSet()
            if (screenViewport != null) {
                removeOldEffects(children, objectEffects)
                objectEffects.forEach {
                    setTextEffect(it)
                }
                children.sortedBy { it.z }
            }
        } else {
            // The listener removes itself on first call, so it runs once; each call made before
            // layout registers its own listener.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    view: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    view.removeOnLayoutChangeListener(this)
                    this@TextEffectView.objectEffects = objectEffects.toSet()
                    if (screenViewport != null) {
                        removeOldEffects(children, objectEffects)
                        objectEffects.forEach {
                            setTextEffect(it)
                        }
                        children.sortedBy { it.z }
                    }
                }
            })
        }
    }

    /**
     * The effect tag is set before the gesture listener is attached, because the callbacks read it
     * to report which effect was touched.
     */
    private fun createTextEffectView(effect: TextEffectData): ImageView {
        return ImageView(context).apply {
            id = View.generateViewId()
            setEffect(effect)
            layoutParams = createViewLayoutParams(effect)
            setImageBitmap(effect.bitmap)
            setCoordinates(effect.coordinatesParams)
            addGestureListener()
            visibility = View.VISIBLE
        }
    }

    /**
     * Packs the given values unchanged into TextCoordinatesParams, turning the integer size into
     * floats; scale and rotation default to 0.
     */
    private fun calculateNewCoordinatesParams(
        screenViewport: GlViewport,
        newWidth: Int,
        newHeight: Int,
        x: Float,
        y: Float,
        scale: Float = 0f,
        rotation: Float = 0f
    ): TextCoordinatesParams {
        return TextCoordinatesParams(x, y, newWidth.toFloat(), newHeight.toFloat(), scale, rotation)
    }

    /**
     * Size comes from the effect's coordinates, rounded to whole pixels, for example 120.6 by 40.4
     * becomes 121 by 40.
     */
    private fun createViewLayoutParams(effect: TextEffectData): ViewGroup.LayoutParams {
        return LayoutParams(
            effect.coordinatesParams.width.roundToInt(),
            effect.coordinatesParams.height.roundToInt()
        )
    }

    private fun deleteEffect(view: View) {
        removeView(view)
    }

    private fun View.addGestureListener(
        actionConfig: MultiTouchGestureDetector.ActionConfig = MultiTouchGestureDetector.ActionConfig()
    ) {
        // Each child gets its own detector and callback, so gesture state is never shared between
        // children.
        val drawableGestureDetector = MultiTouchGestureDetector(
            GestureCallback(this),
            actionConfig
        )
        // Returning false for a non-owning child lets the event go on to this container's
        // onTouchEvent instead.
        setOnTouchListener { view, event ->
            if (isGesturesEnabled) {
                if (currentViewInTouch == null || currentViewInTouch == view) {
                    drawableGestureDetector.onTouchEvent(event)
                    true
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    /**
     * Tracks whether scale or rotate phases are active for one child and writes gesture results
     * straight into that child's view properties.
     */
    private inner class GestureCallback(private val view: View) : MultiTouchGestureDetector.ActionCallback {

        private var isDeleteAction: Boolean = false
        private var isRotateGestureInProgress = false
        private var isScaleGestureInProgress = false

        private val isDeleteActionAllowed: Boolean
            get() = !isScaleGestureInProgress && !isRotateGestureInProgress

        override fun onStart() {
            // Claiming the touch first blocks other children's listeners for the rest of this
            // gesture.
            currentViewInTouch = view
            isDeleteAction = false
            // Raising the child puts it above other text while it is dragged.
            view.bringToFront()
        }

        override fun onEnd() {
            // The claim is released before the early returns, so other children can take gestures
            // even when no viewport or tag exists.
            currentViewInTouch = null
            screenViewport ?: return
            val effect = view.getEffect() ?: return
            onActionCallback?.onEndAction(
                effect,
                calculateNewCoordinatesParams(screenViewport!!)
            )
        }

        override fun onScaleStart() {
            isScaleGestureInProgress = true
        }

        override fun onScaleEnd() {
            isScaleGestureInProgress = false
        }

        override fun onRotateStart() {
            isRotateGestureInProgress = true
        }

        override fun onRotateEnd() {
            isRotateGestureInProgress = false
        }

        override fun onClick() {
            view.getEffect()?.let {
                onActionCallback?.onClick(it)
            }
        }

        override fun onScale(scale: Float) {
            view.apply {
                // Scale is clamped between the companion limits: at scaleX 3 a factor of 1.5 gives
                // 4.5, stored as 4.
                scaleX = max(SCALE_FACTOR_TEXT_MIN, min(scaleX * scale, SCALE_FACTOR_TEXT_MAX))
                // Copying scaleX keeps scaling uniform.
                scaleY = scaleX
            }
        }

        override fun onMove(moveX: Float, moveY: Float, fingerX: Float, fingerY: Float) {
            val floatArray = floatArrayOf(moveX, moveY)
            // mapVectors applies the child's scale and rotation, but not its translation, to the
            // delta, so a delta in the child's local coordinates becomes a parent offset; at scale
            // 2 a 10 px delta moves the child 20 px.
            view.matrix.mapVectors(floatArray)
            view.apply {
                this.x += floatArray[0]
                this.y += floatArray[1]
                scaleX = scaleX
                scaleY = scaleX
            }
        }

        override fun onRotate(rotation: Float) {
            // Rotation accumulates in degrees with no wrap, so it can go past 360.
            view.rotation += rotation
        }

        /**
         * Reads the child's live position, size, scale and rotation at the moment the gesture
         * ends.
         */
        private fun calculateNewCoordinatesParams(screenViewport: GlViewport): TextCoordinatesParams {
            return this@TextEffectView.calculateNewCoordinatesParams(
                screenViewport = screenViewport,
                newWidth = view.width,
                newHeight = view.height,
                x = view.x,
                y = view.y,
                scale = view.scaleX,
                rotation = view.rotation
            )
        }

    }

    private fun View.setCoordinates(
        coordinates: TextCoordinatesParams,
        applyScale: Boolean = true,
        applyRotation: Boolean = true
    ) {
        // Setting x and y positions the child by its translation relative to its laid-out left and
        // top.
        x = coordinates.x
        y = coordinates.y
        if (applyScale) {
            scaleX = coordinates.scale
            scaleY = coordinates.scale
        }
        if (applyRotation) {
            rotation = coordinates.rotation
        }
    }

    /**
     * Copying the children to a list first keeps removeView from changing the sequence while it is
     * being walked.
     */
    private fun removeOldEffects(items: Sequence<View?>, newEffects: Set<TextEffectData>) {
        items.toList().forEach {
            if (newEffects.none { item -> item.id == it?.getEffect()?.id }) {
                removeView(it)
            }
        }
    }

    private fun setTextEffect(it: TextEffectData) {
        // Existing children are matched by effect id, so a changed effect with the same id updates
        // its view rather than adding a second one.
        val effectView = children
            .firstOrNull { view -> view.getEffect()?.id == it.id } as? ImageView

        // Empty text means the effect should not be shown, so its view is removed if present and
        // nothing is added.
        if (it.text.isEmpty()) {
            effectView?.run { deleteEffect(effectView) }
            return
        }
        if (effectView != null) {
            effectView.setImageBitmap(it.bitmap)
            effectView.setEffect(it)
            effectView.layoutParams = createViewLayoutParams(it)
            effectView.setCoordinates(it.coordinatesParams)
        } else {
            addView(createTextEffectView(it))
        }

        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Reached only when no child consumed the event, or when interception is on; every down
        // event here goes to the miss check.
        if (event?.actionMasked == MotionEvent.ACTION_DOWN) {
            onPointerUp(event)
        }
        return super.onTouchEvent(event)
    }

    private fun onPointerUp(event: MotionEvent) {
        val x = event.x.toInt()
        val y = event.y.toInt()
        val rectf = Rect()
        // getHitRect gives each child's bounds in this view's coordinates including scale and
        // rotation, so a touch inside a rotated text's bounding box counts as a hit.
        val contains = children.firstOrNull { child ->
            child.getHitRect(rectf)
            rectf.contains(x, y)
        } != null
        if (!contains) {
            // A down outside every child reports null, which callers can treat as clearing the
            // selection.
            onActionCallback?.onClick(null)
        }
    }

    private fun updateEffectsView() {
        objectEffects.forEach {
            // Children are matched by equality of the whole effect rather than by id; effects with
            // no matching child get a new view.
            children.firstOrNull { inner -> inner.getEffect() == it }?.let { child ->
                if (child is ImageView) {
                    child.layoutParams = createViewLayoutParams(it)
                    child.setCoordinates(it.coordinatesParams)
                }
            } ?: kotlin.run {
                addView(createTextEffectView(it))
            }
        }
    }

    /**
     * The effect lives in a view tag under a fixed resource key, which is how every lookup ties a
     * child back to its data.
     */
    private fun View.getEffect() = getTag(R.id.tag_object_effect) as? TextEffectData

    private fun View.setEffect(value: TextEffectData) = setTag(R.id.tag_object_effect, value)

    private val requireActionCallback: OnActionCallback
        get() = onActionCallback ?: throw IllegalStateException("Callback must not be null")

    interface OnActionCallback {
        fun onClick(effect: TextEffectData?)

        fun onEndAction(effect: TextEffectData, coordinatesParams: TextCoordinatesParams)
    }

    companion object {
        /**
         * Pinch scale is limited to between 5 percent and four times the original size.
         */
        const val SCALE_FACTOR_TEXT_MIN = 0.05f
        const val SCALE_FACTOR_TEXT_MAX = 4f
    }
}
