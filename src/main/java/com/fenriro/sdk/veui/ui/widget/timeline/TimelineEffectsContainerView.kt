/*
 * Lays out effect blocks in rows inside a view that scrolls sideways with its host, and turns
 * touches on them into selection, outside clicks and drags. The host's ActionCallback supplies
 * pixel positions, duration limits and the timeline length, and it receives every change: during a
 * drag, each move rebuilds the effect from the drag's origin, passes it through recalculateEffect,
 * stores it and reports it at once. Effects are matched by stable id, so views survive list
 * updates and the selection follows the newest instance of an effect. Touches come through
 * HostTouchFilter, which answers a repeated event without handling it again and follows only
 * gestures that began on this view; only the selected effect can be dragged.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.GradientDrawable
import android.os.ParcelUuid
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.AddAudioButtonEffect
import com.fenriro.sdk.veui.ext.changeDurationAndPosition
import com.fenriro.sdk.veui.ext.changeTimelineIndex
import com.fenriro.sdk.veui.ui.widget.AddSoundButtonView
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * The effects of the timeline, one row per timeline index, each effect a block made by the
 * TimelineViewProvider from its start to its end. Position zero of the timeline is at the host's
 * start position and the rows scroll with the host's current position; timeMsPerPixel turns
 * milliseconds into pixels.
 *
 * A tap on an effect asks to select it, a tap elsewhere is an outside click. The selected effect
 * shows handles at both ends: dragging one changes its start or its end (DragMode.START, END),
 * dragging its body moves it in time and between rows (DragMode.EFFECT). Durations stay within the
 * host's minimum and maximum, and unless moveEffectsOverLimitsIsAvailable, effects stay within the
 * video timeline.
 */
internal class TimelineEffectsContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    enum class DragMode { EFFECT, START, END }

    /**
     * Positions here are pixels: getStartPosition is where time zero sits in the content and
     * getCurrentPosition is the horizontal scroll, which dispatchDraw applies and screenX
     * subtracts to map times to touch points.
     */
    interface ActionCallback {
        fun getMaxPosition(): Int
        fun getStartPosition(): Int
        fun getCurrentPosition(): Int
        fun getSupportsTimePointers(): Boolean
        fun getSupportsTimelineCountIncrement(): Boolean
        fun getMinEffectDurationMs(): Long
        fun getMaxEffectDurationMs(): Long
        fun getVideoTimelineDurationMs(): Long
        fun onEffectChanged(effect: TimedEffect)
        fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean
        fun recalculateEffect(effect: TimedEffect): TimedEffect?
        fun switchEffectSelection(effect: TimedEffect?)
        fun changePosition(offset: Int)
        fun changeShadowVisibility(topVisible: Boolean, bottomVisible: Boolean)
        fun changeIncrementCountShadowVisibility(topVisible: Boolean, bottomVisible: Boolean)
        fun incrementTimelineCount(topIncrement: Boolean)
        fun onDragActionStarted(mode: DragMode?)
        fun onOutsideClick()
    }

    /**
     * Passed on to the provider when block colours are chosen.
     */
    var isEditorV2 = false
    /**
     * When set, a drag's time limit becomes Long.MAX_VALUE, so effects can pass the end of the
     * video.
     */
    var moveEffectsOverLimitsIsAvailable = true
    /**
     * When set, finishing any drag asks the host to select the latest version of the effect again.
     */
    var selectAfterDrag = false

    private var actionCallback: ActionCallback? = null
    private var provider: TimelineViewProvider? = null
    private var durationHelper = DurationHelper()
    /**
     * positionOf multiplies milliseconds by this, so it acts as pixels per millisecond; while it
     * is 0 every block starts at time zero, is 1 px wide and drags are ignored.
     */
    private var timeMsPerPixel = 0.0
    private var timelineCount = 1
    private var maxVisibleTimelineCount = Int.MAX_VALUE
    private var showPartiallyNextTimeline = false

    private val effects = mutableListOf<TimedEffect>()
    private val effectViews = mutableMapOf<ParcelUuid, View>()
    private var selected: TimedEffect? = null

    private val rowHeight = resources.getDimensionPixelSize(R.dimen.timeline_effect_row_height)
    private val handleWidth = resources.getDimensionPixelSize(R.dimen.timeline_effect_handle_width)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val handlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.WHITE }
    /**
     * Starts at -1 so that it differs from any start position until the first layout.
     */
    private var laidOutStartPosition = -1

    // The gesture in progress: where it went down, the effect it may drag and how.
    private var downX = 0f
    private var downY = 0f
    private var moved = false
    /**
     * The drag a touch could start, found at ACTION_DOWN; it becomes dragMode only once the finger
     * moves past the touch slop.
     */
    private var pendingMode: DragMode? = null
    private var dragMode: DragMode? = null
    /**
     * The selected effect as it was when the drag began; every move is applied to this and not to
     * the last result.
     */
    private var dragOrigin: TimedEffect? = null
    /**
     * The filter gives handleTouch points measured from the view's left and top on screen, so they
     * ignore scrollX and must be mapped with screenX.
     */
    private val touchFilter = HostTouchFilter(this, ::handleTouch)

    init {
        setWillNotDraw(false)
        clipChildren = true
    }

    fun setActionCallback(callback: ActionCallback?) {
        actionCallback = callback
    }

    fun setTimelineViewProvider(provider: TimelineViewProvider) {
        this.provider = provider
    }

    fun setShowPartiallyNextTimeline(show: Boolean) {
        showPartiallyNextTimeline = show
        requestLayout()
    }

    /**
     * The same effect is passed as old and new, so the provider only rescales each view to the new
     * scale.
     */
    fun setTimeMsPerPixel(value: Double) {
        if (value == timeMsPerPixel) return
        timeMsPerPixel = value
        effects.forEach { effect -> effectViews[effect.stableUuid]?.let { updateView(it, effect, effect) } }
        requestLayout()
    }

    fun setTimelineCount(count: Int) {
        // At least one row, so the drag's row clamp always has a valid range.
        timelineCount = count.coerceAtLeast(1)
        requestLayout()
    }

    fun setMaxVisibleTimelineCount(count: Int) {
        maxVisibleTimelineCount = count.coerceAtLeast(1)
        requestLayout()
    }

    /**
     * Shows these effects (those attached to the timeline): views are kept for effects already
     * shown (by stable id), made for new ones and dropped for the others.
     */
    fun setEffects(effects: List<TimedEffect>, durationHelper: DurationHelper) {
        this.durationHelper = durationHelper
        // Effects not attached to the timeline get no view and are left out of hit tests and
        // layout.
        val shown = effects.filter { it.attachToTimeline }
        val previous = this.effects.associateBy { it.stableUuid }
        val ids = shown.map { it.stableUuid }.toSet()
        // Views whose effect left the list are removed from both the map and the layout.
        effectViews.keys.filter { it !in ids }.forEach { removeView(effectViews.remove(it)) }
        shown.forEach { effect ->
            val view = effectViews[effect.stableUuid]
            val old = previous[effect.stableUuid]
            // A new effect gets a view from the provider; if there is no provider it has none
            // until a later call.
            if (view == null) {
                provider?.provideView(context, effect, timeMsPerPixel)?.let {
                    effectViews[effect.stableUuid] = it
                    addView(it)
                }
            } else if (old != null && old != effect) {
                updateView(view, effect, old)
            }
        }
        this.effects.clear()
        this.effects += shown
        // The selection moves to the new instance with the same stable id, or is cleared if that
        // effect is gone.
        selected = selected?.let { sel -> shown.find { it.stableUuid == sel.stableUuid } }
        updateBackgrounds()
        requestLayout()
    }

    fun setSelectedEffect(effect: TimedEffect?) {
        // The shown instance is preferred, so later drags start from the list's version of the
        // effect.
        selected = effect?.let { sel -> effects.find { it.stableUuid == sel.stableUuid } ?: sel }
        updateBackgrounds()
        invalidate()
    }

    /**
     * Keeps the label of the add-audio button under the playhead while the playhead is over it.
     */
    fun invalidateAddAudioButton(currentPosition: Int) {
        // The label offset is the playhead minus the button's start in pixels: at 0.1 px per ms a
        // start of 5000 ms is 500 px, so a current position of 650 gives 150.
        effects.filterIsInstance<AddAudioButtonEffect>().forEach { effect ->
            (effectViews[effect.stableUuid] as? AddSoundButtonView)?.setLabelOffset(
                currentPosition - (effect.startOnTimelineMs * timeMsPerPixel).roundToInt()
            )
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Example: 3 timelines with at most 2 visible and partial display on give two rows plus
        // half a row; the result still follows the parent's spec through resolveSize.
        val visibleRows = minOf(timelineCount, maxVisibleTimelineCount)
        val partialRow = if (showPartiallyNextTimeline && timelineCount > visibleRows) rowHeight / 2 else 0
        val height = visibleRows * rowHeight + partialRow
        setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
            resolveSize(height, heightMeasureSpec)
        )
        // Each block is measured to its duration's width and to a row minus the gap, so the gap is
        // left between rows.
        effects.forEach { effect ->
            effectViews[effect.stableUuid]?.measure(
                MeasureSpec.makeMeasureSpec(widthOf(effect), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(rowHeight - rowGap(), MeasureSpec.EXACTLY)
            )
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val startPosition = actionCallback?.getStartPosition() ?: 0
        laidOutStartPosition = startPosition
        effects.forEach { effect ->
            val view = effectViews[effect.stableUuid] ?: return@forEach
            // Blocks are placed in content coordinates, offset by the host's start position; rows
            // past the visible height are laid out too but clipped.
            val x = startPosition + positionOf(effect.startOnTimelineMs)
            val y = effect.timelineIndex * rowHeight
            view.layout(x, y, x + widthOf(effect), y + rowHeight - rowGap())
        }
    }

    override fun dispatchDraw(canvas: Canvas) {
        val callback = actionCallback
        if (callback != null) {
            // A start position that changed since the last layout causes a new layout, and the
            // scroll is set to the host's current position before each draw, so the rows follow
            // the host without being told.
            if (callback.getStartPosition() != laidOutStartPosition) requestLayout()
            if (scrollX != callback.getCurrentPosition()) scrollTo(callback.getCurrentPosition(), 0)
        }
        super.dispatchDraw(canvas)
        // The selected effect's handles, at both of its ends.
        val view = selected?.let { effectViews[it.stableUuid] } ?: return
        // Drawn after the children, so the white handles cover the selected block's ends.
        canvas.drawRect(view.left.toFloat(), view.top.toFloat(), (view.left + handleWidth).toFloat(), view.bottom.toFloat(), handlePaint)
        canvas.drawRect((view.right - handleWidth).toFloat(), view.top.toFloat(), view.right.toFloat(), view.bottom.toFloat(), handlePaint)
    }

    /** Touches are taken in onTouchEvent, so that the host may hand them on as they come. */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    /** The host hands each event on itself before the usual dispatch does it again ([HostTouchFilter]). */
    override fun onTouchEvent(event: MotionEvent): Boolean = touchFilter.onTouchEvent(event)

    private fun handleTouch(event: MotionEvent, x: Float, y: Float): Boolean {
        return when (event.actionMasked) {
            // Returning true keeps the gesture coming even before we know whether it is a tap or a
            // drag.
            MotionEvent.ACTION_DOWN -> {
                downX = x
                downY = y
                moved = false
                dragMode = null
                pendingMode = findDragMode(x, y)
                true
            }
            MotionEvent.ACTION_MOVE -> {
                // A drag starts once the finger has gone past the touch slop on either axis; a
                // gesture with no possible drag only records that it moved.
                if (!moved && (abs(x - downX) > touchSlop || abs(y - downY) > touchSlop)) {
                    moved = true
                    pendingMode?.let { startDrag(it) }
                }
                if (dragMode != null) drag(x - downX, y)
                // The rest of the gesture is claimed only when it could drag the selected effect.
                pendingMode != null
            }
            MotionEvent.ACTION_UP -> {
                when {
                    dragMode != null -> finishDrag()
                    // A gesture that never moved is a tap: it asks to select the effect under the
                    // first touch, or reports a click outside.
                    !moved -> {
                        val hit = effectAt(downX, downY)
                        if (hit != null) {
                            actionCallback?.switchEffectSelection(hit)
                        } else {
                            actionCallback?.onOutsideClick()
                        }
                    }
                    else -> return false
                }
                // A moved gesture that dragged nothing returns false from the branch above and
                // skips this reset; the next ACTION_DOWN sets the mode again.
                pendingMode = null
                true
            }
            MotionEvent.ACTION_CANCEL -> {
                if (dragMode != null) finishDrag()
                pendingMode = null
                // A cancelled gesture keeps a drag's last reported state and is not handled as a
                // tap.
                false
            }
            else -> false
        }
    }

    /** A handle of the selected effect, or its body; null for anything else. */
    private fun findDragMode(x: Float, y: Float): DragMode? {
        val effect = selected ?: return null
        // Only a touch on the selected effect's own row can start a drag.
        if (rowAt(y) != effect.timelineIndex) return null
        val start = screenX(effect.startOnTimelineMs)
        val end = screenX(effect.startOnTimelineMs + effect.effectDurationMs)
        // Example: with ends at 100 and 400 px and 24 px handles, x from 76 to 124 grabs the
        // start, 376 to 424 the end, and anything strictly between 124 and 400 the body; the start
        // is tested first.
        return when {
            x >= start - handleWidth && x <= start + handleWidth -> DragMode.START
            x >= end - handleWidth && x <= end + handleWidth -> DragMode.END
            x > start && x < end -> DragMode.EFFECT
            else -> null
        }
    }

    private fun startDrag(mode: DragMode) {
        dragMode = mode
        dragOrigin = selected
        actionCallback?.onDragActionStarted(mode)
    }

    /** Applies the drag of dx pixels (and, moving the body, the row under y) to the dragged effect. */
    private fun drag(dx: Float, y: Float) {
        val origin = dragOrigin ?: return
        val callback = actionCallback ?: return
        if (timeMsPerPixel <= 0.0) return
        // Pixels become milliseconds through the scale: 50 px at 0.1 px per ms is 500 ms.
        val deltaMs = (dx / timeMsPerPixel).roundToLong()
        val start = origin.startOnTimelineMs
        val end = start + origin.effectDurationMs
        val minDuration = callback.getMinEffectDurationMs()
        val maxDuration = callback.getMaxEffectDurationMs()
        val timelineEnd = if (moveEffectsOverLimitsIsAvailable) Long.MAX_VALUE else callback.getVideoTimelineDurationMs()
        var changed = when (dragMode) {
            DragMode.EFFECT -> {
                // The start stays between 0 and the last start that keeps the whole effect before
                // the limit; a duration longer than the limit pins it at 0.
                val newStart = (start + deltaMs).coerceIn(0, (timelineEnd - origin.effectDurationMs).coerceAtLeast(0))
                val moved = origin.changeDurationAndPosition(0, newStart - start, durationHelper)
                // The row follows the finger, clamped to the existing timelines.
                val row = rowAt(y).coerceIn(0, timelineCount - 1)
                if (row != origin.timelineIndex) moved.changeTimelineIndex(row) else moved
            }
            DragMode.START -> {
                // Example: start 1000, end 5000, minimum 500 and maximum 3000 give a lowest start
                // of 2000, but the lower bound is min(2000, 1000), so an effect already longer
                // than the maximum may shrink and is never forced to; the start can move between
                // 1000 and 4500.
                val lowest = if (maxDuration > 0) maxOf(0, end - maxDuration) else 0
                val newStart = (start + deltaMs).coerceAtMost(end - minDuration).coerceAtLeast(minOf(lowest, start))
                // The start moves and the duration changes by the same amount, so the end stays
                // fixed.
                origin.changeDurationAndPosition(newStart - start, newStart - start, durationHelper)
            }
            DragMode.END -> {
                // Example: start 1000, end 2000, maximum 3000 and limit 10000 give a highest end
                // of 4000, so a delta of 5000 stops at 4000; an end already past that bound is
                // kept.
                val highest = if (maxDuration > 0) minOf(timelineEnd, start + maxDuration) else timelineEnd
                val newEnd = (end + deltaMs).coerceAtLeast(start + minDuration).coerceAtMost(maxOf(highest, end))
                // Only the duration changes, by the old end minus the new end, so the start stays
                // fixed.
                origin.changeDurationAndPosition(end - newEnd, 0, durationHelper)
            }
            null -> return
        }
        // The host may adjust the effect; a null answer keeps the result of the drag.
        changed = callback.recalculateEffect(changed) ?: changed
        replaceEffect(changed)
        // Each move is reported at once, so the host sees the effect change during the drag.
        callback.onEffectChanged(changed)
    }

    private fun finishDrag() {
        val mode = dragMode
        dragMode = null
        dragOrigin = null
        // Only a body drag ends with an outside click; an edge drag does not.
        if (mode == DragMode.EFFECT) actionCallback?.onOutsideClick()
        // selected now holds the last version stored by replaceEffect, so the host is asked to
        // select that version.
        if (selectAfterDrag) actionCallback?.switchEffectSelection(selected)
    }

    private fun replaceEffect(effect: TimedEffect) {
        val index = effects.indexOfFirst { it.stableUuid == effect.stableUuid }
        if (index < 0) return
        val old = effects[index]
        effects[index] = effect
        // The dragged effect stays selected as its new version, which later touches and the
        // handles use.
        selected = effect
        effectViews[effect.stableUuid]?.let { view ->
            if (actionCallback?.shouldUpdateEffectViewImmediately(effect) == true) updateView(view, effect, old)
        }
        requestLayout()
        invalidate()
    }

    private fun updateView(view: View, effect: TimedEffect, previous: TimedEffect) {
        provider?.updateView(view, effect, previous, timeMsPerPixel)
    }

    /**
     * Each call builds new rounded backgrounds: opaque for the selected effect and alpha 170 for
     * the others, plus an outline foreground on the selected one only.
     */
    private fun updateBackgrounds() {
        val provider = provider ?: return
        effects.forEach { effect ->
            val view = effectViews[effect.stableUuid] ?: return@forEach
            val isSelected = effect.stableUuid == selected?.stableUuid
            view.background = GradientDrawable().apply {
                cornerRadius = resources.getDimension(R.dimen.timeline_effect_corner_radius)
                setColor(provider.provideBackgroundColor(context, effect, if (isSelected) 255 else UNSELECTED_ALPHA, isEditorV2))
            }
            view.foreground = if (isSelected) {
                ContextCompat.getDrawable(context, provider.provideBackgroundOutlineResource(view))
            } else {
                null
            }
        }
    }

    /** The effect under this point of the view, if any. */
    private fun effectAt(x: Float, y: Float): TimedEffect? {
        val row = rowAt(y)
        // Both ends count as inside, and where effects overlap the later one in the list wins.
        return effects.lastOrNull { effect ->
            effect.timelineIndex == row &&
                x >= screenX(effect.startOnTimelineMs) &&
                x <= screenX(effect.startOnTimelineMs + effect.effectDurationMs)
        }
    }

    /**
     * The row index is y divided by the row height, truncated toward zero, so a point just above
     * the view still counts as row 0.
     */
    private fun rowAt(y: Float): Int = (y / rowHeight).toInt()

    private fun screenX(timeMs: Long): Int {
        val callback = actionCallback
        // Maps a time to a touch x: with a start position of 540, a scroll of 300 and 0.1 px per
        // ms, 5000 ms is at 540 - 300 + 500 = 740.
        val offset = (callback?.getStartPosition() ?: 0) - (callback?.getCurrentPosition() ?: 0)
        return offset + positionOf(timeMs)
    }

    private fun positionOf(timeMs: Long): Int = (timeMs * timeMsPerPixel).roundToInt()

    /**
     * A block is never narrower than 1 px, so an effect of zero duration still has a view to
     * measure and lay out.
     */
    private fun widthOf(effect: TimedEffect): Int = positionOf(effect.effectDurationMs).coerceAtLeast(1)

    /**
     * A gap of one eighth of the row height: a 96 px row leaves a 12 px gap and an 84 px block.
     */
    private fun rowGap(): Int = rowHeight / ROW_GAP_DIVIDER

    private companion object {
        const val UNSELECTED_ALPHA = 170
        const val ROW_GAP_DIVIDER = 8
    }
}
