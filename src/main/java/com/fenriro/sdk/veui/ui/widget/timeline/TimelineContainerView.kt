/*
 * Shows an effect timeline in one frame: a thumbnail strip along the top, effect blocks placed by
 * margins in rows below it, and a duration label and a position line kept above the blocks. Times
 * map to pixels through msPerPixel, which spreads the total duration across the view's width, so a
 * change of size or duration reruns layoutContent to re-place and recolour the blocks and to
 * request thumbnails once per width. Touches never reach the children: onTouchEvent either moves
 * the player position as the finger goes or previews a block's new times with dragTimes, and only
 * finishDrag, when the finger lifts, passes the changed effect to the ActionCallback. A block
 * recorded live is kept apart from the effect list and goes only through removeLastAppliedEffect
 * or a new recording.
 */
package com.fenriro.sdk.veui.ui.widget.timeline

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.os.ParcelUuid
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.TimelineMode
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.ext.changeDurationAndPosition
import com.fenriro.sdk.veui.ext.changeTimelineIndex

/**
 * The timeline of the effect editors: the video's thumbnails in a strip as wide as the view, the
 * effects below it in rows (one a timeline), each a block placed by its time, and a line at the
 * player's position. Touching the strip moves the position; dragging a block moves its effect in
 * time and to another row, and dragging a block's edge moves its start or its end. An effect stays
 * inside the video and no shorter than the callback's minimum.
 */
class TimelineContainerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    /**
     * The host side of the timeline: it supplies the limits (minimum effect duration, thumbnail
     * aspect ratio) and the label text, and it hears about position moves, drag starts, selection
     * and finished effect changes.
     */
    interface ActionCallback {
        val supportsTimePointers: Boolean
        val supportsScale: Boolean
        val supportsTimelineCountIncrement: Boolean
        val minEffectDurationMs: Long
        val aspectRatio: Float

        fun onVideoRangeClicked(range: VideoRecordRange) {}
        fun onLoadThumbs(thumbParams: ThumbParams)
        fun onPositionChanged(positionMs: Long, pauseVideo: Boolean, fromUser: Boolean)
        fun recalculateEffect(effect: TimedEffect): TimedEffect?
        fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean
        fun onEffectChanged(effect: TimedEffect)
        fun changeEffectSelection(effect: TimedEffect?)
        fun incrementTimelineCount(topIncrement: Boolean)
        fun onActionStarted(action: TimelineAction)
        fun getFormattedDuration(durationMs: Long): String
    }

    /** What a drag changes: the position, or an effect's time as a whole, its start or its end. */
    internal enum class DragMode { POSITION, MOVE, START, END }

    /**
     * Sizes are given in dp and turned into pixels with the screen density; at density 2 the strip
     * is 96 px high, a row is 72 px and a block's edge zone is 32 px.
     */
    private val density = resources.displayMetrics.density
    private val thumbsHeight = (48 * density).toInt()
    private val rowHeight = (36 * density).toInt()
    private val edgeWidth = 16 * density

    /**
     * The strip, the label and the line are added in init before any effect block, and blocks are
     * later inserted before the last two children, so the label and the line always draw over the
     * blocks.
     */
    private val thumbsView = LinearLayout(context)
    private val positionLine = View(context).apply { setBackgroundColor(Color.WHITE) }
    private val durationView = TextView(context).apply { setTextColor(Color.WHITE) }

    private var actionCallback: ActionCallback? = null
    private var timelineViewProvider: TimelineViewProvider? = null
    private val durationHelper = DurationHelper()
    private var videoRanges: List<VideoRecordRange> = emptyList()
    private var totalDurationMs = 0L
    private var positionMs = 0L
    private var timelineCount = 1
    private var maxVisibleTimelineCount = Int.MAX_VALUE
    /**
     * Needed before thumbnails can be shown: setThumbBitmap takes the duration each thumbnail
     * covers from it.
     */
    private var thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta? = null
    /**
     * The width for which thumbnails were last requested, so layoutContent asks for them again
     * only when the width changes.
     */
    private var requestedThumbsWidth = 0

    private var effects: List<TimedEffect> = emptyList()
    /**
     * Keyed by the effect's uuid; while a drag is under way, ACTION_MOVE finds the dragged block
     * here through that key.
     */
    private val effectViews = LinkedHashMap<ParcelUuid, View>()
    private var selectedUuid: ParcelUuid? = null

    /**
     * The drag under way: what it changes, the effect as it was at the first touch, the x of that
     * touch, the times previewed so far (null until the first move) and the row the block is over.
     */
    private var dragMode: DragMode? = null
    private var dragEffect: TimedEffect? = null
    private var dragDownX = 0f
    private var draggedTimes: Pair<Long, Long>? = null
    private var draggedRow = 0

    init {
        addView(thumbsView, LayoutParams(LayoutParams.MATCH_PARENT, thumbsHeight))
        addView(durationView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(positionLine, LayoutParams((2 * density).toInt(), LayoutParams.MATCH_PARENT))
    }

    fun setActionCallback(callback: ActionCallback) {
        actionCallback = callback
    }

    fun setTimelineViewProvider(provider: TimelineViewProvider) {
        timelineViewProvider = provider
    }

    /**
     * The duration helper is later passed to changeDurationAndPosition when finishDrag builds the
     * changed effect.
     */
    fun setVideoRanges(ranges: List<VideoRecordRange>) {
        videoRanges = ranges
        durationHelper.setVideoRanges(ranges)
    }

    /**
     * layoutContent re-places everything, because every pixel position depends on the total
     * duration.
     */
    fun updateTotalDuration(durationMs: Long) {
        totalDurationMs = durationMs
        layoutContent()
    }

    /**
     * Only a real change triggers a new layout, and onMeasure derives the view's height from this
     * count.
     */
    fun setTimelineCount(count: Int) {
        if (timelineCount != count) {
            timelineCount = count
            requestLayout()
        }
    }

    fun setMaxVisibleTimelineCount(count: Int) {
        maxVisibleTimelineCount = count
        requestLayout()
    }

    /** The strip shows no volume mark of its own: there is nothing to hide or show. */
    fun showVideoVolume(show: Boolean) = Unit

    /**
     * Unlike movePosition, which is used for the user's touches, this does not call
     * onPositionChanged, so a position set from outside is not reported back to the host.
     */
    fun setPlayerPosition(positionMs: Long) {
        this.positionMs = positionMs
        placePositionLine()
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        thumbsMeta = meta
    }

    /** The thumbnails of each video, in the order of the video ranges. */
    fun setThumbBitmap(thumbs: Map<ParcelUuid, List<Bitmap>>) {
        // Without metadata the thumbnail width is unknown, so the bitmaps are ignored until
        // setThumbsMeta has been called.
        val meta = thumbsMeta ?: return
        thumbsView.removeAllViews()
        // Each thumbnail is as wide as the time it covers: 1000 ms per thumbnail at 50 ms per
        // pixel gives 20 px, and the width is never below 1 px.
        val thumbWidth = (meta.thumbDurationMs / msPerPixel()).toInt().coerceAtLeast(1)
        // Bitmaps are laid out video after video; a range with no entry adds nothing, and a media
        // id that appears in two ranges shows its thumbnails twice.
        videoRanges.flatMap { thumbs[it.mediaId].orEmpty() }.forEach { bitmap ->
            thumbsView.addView(ImageView(context).apply {
                scaleType = ImageView.ScaleType.CENTER_CROP
                setImageBitmap(bitmap)
            }, LinearLayout.LayoutParams(thumbWidth, thumbsHeight))
        }
    }

    fun updateThumb(thumbs: Map<ParcelUuid, List<Bitmap>>) = setThumbBitmap(thumbs)

    /** Shows these effects; a drag under way keeps its own block. */
    fun submitEffectList(list: List<TimedEffect>) {
        // Every block is rebuilt from scratch: the old views are removed and new ones are made for
        // the whole list.
        effects = list
        effectViews.values.forEach { removeView(it) }
        effectViews.clear()
        // Without a provider no blocks are made, but the list is still kept for hit tests and
        // layout.
        val provider = timelineViewProvider ?: return
        list.forEach { effect ->
            val view = provider.provideView(context, effect, 1 / msPerPixel())
            effectViews[effect.uuid] = view
            // Inserting below the last two children keeps the duration label and the position line
            // drawn above the new block.
            addView(view, childCount - 2)
        }
        layoutContent()
    }

    /**
     * This only repaints the blocks; a touch on a block asks for selection through
     * changeEffectSelection and does not set it here.
     */
    fun setSelectedEffect(effect: TimedEffect?) {
        selectedUuid = effect?.uuid
        paintEffects()
    }

    /** Ends a drag under way as if the finger had been lifted. */
    fun forceFinishOfScroll() {
        finishDrag()
    }

    // The music editor's: one row or all, touches off while recording, the range being recorded
    // and the video volume in the duration label.
    private var touchEnabled = true
    private var applyingView: View? = null
    private var applyingStartMs = 0L
    private var videoVolumeText = ""

    internal fun setMode(mode: TimelineMode) {
        // SINGLE mode limits the height to one row; any other mode lets onMeasure show every row.
        setMaxVisibleTimelineCount(if (mode == TimelineMode.SINGLE) 1 else Int.MAX_VALUE)
    }

    fun setEnabledTouch(enabled: Boolean) {
        touchEnabled = enabled
    }

    /** A block grows from [positionMs] on the first row while something is recorded. */
    fun startApplyingEffect(positionMs: Long) {
        // Only one recorded block exists at a time: starting a new one drops the previous one.
        removeLastAppliedEffect()
        applyingStartMs = positionMs
        applyingView = View(context).apply { setBackgroundColor(Color.RED) }.also {
            addView(it, childCount - 2)
            // The block starts with no width on the first row, and stopApplyingEffect stretches it
            // later.
            placeEffectView(it, positionMs, 0L, 0)
        }
    }

    fun stopApplyingEffect(positionMs: Long) {
        // A stop position before the start gives a zero width instead of a negative one.
        applyingView?.let { placeEffectView(it, applyingStartMs, (positionMs - applyingStartMs).coerceAtLeast(0L), 0) }
    }

    fun removeLastAppliedEffect() {
        applyingView?.let { removeView(it) }
        applyingView = null
    }

    fun setVideoVolumeString(text: String) {
        videoVolumeText = text
        placePositionLine()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height grows by one row per timeline up to the visible maximum, and there is always
        // at least one row: 3 timelines with a maximum of 1 give one row under the strip.
        val rows = minOf(timelineCount, maxVisibleTimelineCount).coerceAtLeast(1)
        val height = thumbsHeight + rows * rowHeight
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Posted so that the blocks are re-placed once the new width is in place; changing child
        // layout params in the middle of the size pass is avoided.
        post { layoutContent() }
    }

    /**
     * Every gesture, including one that starts on a block, is handled by this view's onTouchEvent
     * and never by a child.
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = true

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!touchEnabled) return false
        val callback = actionCallback ?: return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragDownX = event.x
                val effect = effectAt(event.x, event.y)
                // A touch on the strip or on empty space moves the playhead; only a touch on a
                // block below the strip drags that block.
                if (effect == null || event.y < thumbsHeight) {
                    dragMode = DragMode.POSITION
                    callback.onActionStarted(TimelineAction.VIDEO_DRAG)
                    movePosition(event.x)
                } else {
                    // The block's edges in pixels: at 50 ms per pixel an effect from 10000 to
                    // 15000 ms spans 200 to 300 px.
                    val left = effect.startOnTimelineMs / msPerPixel()
                    val right = (effect.startOnTimelineMs + effect.effectDurationMs) / msPerPixel()
                    // With a 32 px edge zone, x = 220 grabs the start, x = 280 the end and x = 250
                    // moves the whole block; START is tested first, so it wins on a block narrower
                    // than two edge zones or just left of it.
                    dragMode = when {
                        event.x - left < edgeWidth -> DragMode.START
                        right - event.x < edgeWidth -> DragMode.END
                        else -> DragMode.MOVE
                    }
                    dragEffect = effect
                    draggedRow = effect.timelineIndex
                    callback.changeEffectSelection(effect)
                    callback.onActionStarted(TimelineAction.EFFECT_DRAG)
                }
            }
            MotionEvent.ACTION_MOVE -> {
                val effect = dragEffect
                if (dragMode == DragMode.POSITION) {
                    movePosition(event.x)
                } else if (effect != null) {
                    // The delta is measured from the first touch and applied to the effect as it
                    // was then, which stays unchanged during the drag, so the moves do not add up.
                    draggedTimes = dragTimes(
                        dragMode!!, effect.startOnTimelineMs, effect.effectDurationMs,
                        ((event.x - dragDownX) * msPerPixel()).toLong(), callback.minEffectDurationMs, totalDurationMs
                    )
                    if (dragMode == DragMode.MOVE) {
                        // Only a whole-block move changes rows; the row under the finger is
                        // clamped to the existing timelines.
                        draggedRow = ((event.y - thumbsHeight) / rowHeight).toInt().coerceIn(0, timelineCount - 1)
                    }
                    // Only the block view moves here; the effect itself is rebuilt and reported in
                    // finishDrag.
                    effectViews[effect.uuid]?.let { placeEffectView(it, draggedTimes!!.first, draggedTimes!!.second, draggedRow) }
                }
            }
            // A tap on a block, with no move, only selects it.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> finishDrag()
        }
        // The gesture is claimed whatever it started on, so the moves and the lift that follow
        // keep coming here.
        return true
    }

    private fun finishDrag() {
        val effect = dragEffect
        val times = draggedTimes
        // Nothing is reported unless the block was moved in time or dropped on another row.
        if (effect != null && (times != null || draggedRow != effect.timelineIndex)) {
            val (start, duration) = times ?: (effect.startOnTimelineMs to effect.effectDurationMs)
            // The duration change is passed as the old duration minus the new one, and the start
            // change as the new start minus the old one.
            var changed = effect.changeDurationAndPosition(
                durationDiff = effect.effectDurationMs - duration,
                startPositionDiff = start - effect.startOnTimelineMs,
                durationHelper = durationHelper
            )
            if (draggedRow != effect.timelineIndex) changed = changed.changeTimelineIndex(draggedRow)
            actionCallback?.onEffectChanged(changed)
        }
        // The preview is cleared, and the next ACTION_DOWN sets draggedRow again.
        dragMode = null
        dragEffect = null
        draggedTimes = null
    }

    private fun movePosition(x: Float) {
        // x times msPerPixel gives the time: 300 px at 50 ms per pixel is 15000 ms, clamped to the
        // length of the video.
        positionMs = (x * msPerPixel()).toLong().coerceIn(0L, totalDurationMs)
        placePositionLine()
        actionCallback?.onPositionChanged(positionMs, true, true)
    }

    /**
     * Later effects were added later and draw on top, so the last match wins; the hit area reaches
     * half an edge zone past each side of a block.
     */
    private fun effectAt(x: Float, y: Float): TimedEffect? = effects.lastOrNull { effect ->
        val view = effectViews[effect.uuid] ?: return@lastOrNull false
        x >= view.left - edgeWidth / 2 && x <= view.right + edgeWidth / 2 && y >= view.top && y < view.bottom
    }

    /**
     * The total duration spread over the width, with a zero duration treated as 1 ms; before the
     * view has a width it falls back to 1.0 so no division by zero happens.
     */
    private fun msPerPixel(): Double = if (width == 0) 1.0 else totalDurationMs.coerceAtLeast(1L).toDouble() / width

    private fun layoutContent() {
        // Before the first size is known there is nothing to place; onSizeChanged runs this again.
        if (width == 0) return
        effects.forEach { effect ->
            effectViews[effect.uuid]?.let { placeEffectView(it, effect.startOnTimelineMs, effect.effectDurationMs, effect.timelineIndex) }
        }
        paintEffects()
        placePositionLine()
        val callback = actionCallback ?: return
        // Thumbnails are requested once per width: imageWidth is the strip height times the aspect
        // ratio, for example 96 px times 0.5625 gives 54 px, and a 1080 px view then asks for 20.0
        // images.
        if (requestedThumbsWidth != width) {
            requestedThumbsWidth = width
            val imageWidth = (thumbsHeight * callback.aspectRatio).toInt().coerceAtLeast(1)
            callback.onLoadThumbs(ThumbParams(imageWidth, thumbsHeight, width.toDouble() / imageWidth, 1.0))
        }
    }

    /**
     * The block's size and place are set through layout params, width from its duration and
     * margins from its start and row, and FrameLayout places it in the next layout.
     */
    private fun placeEffectView(view: View, startMs: Long, durationMs: Long, row: Int) {
        view.layoutParams = LayoutParams((durationMs / msPerPixel()).toInt(), rowHeight).apply {
            leftMargin = (startMs / msPerPixel()).toInt()
            topMargin = thumbsHeight + row * rowHeight
        }
    }

    private fun paintEffects() {
        val provider = timelineViewProvider ?: return
        effects.forEach { effect ->
            val alpha = if (effect.uuid == selectedUuid) 255 else 140
            effectViews[effect.uuid]?.setBackgroundColor(provider.provideBackgroundColor(context, effect, alpha, false))
        }
    }

    private fun placePositionLine() {
        // The line moves by translation, so it does not need a new layout pass.
        positionLine.translationX = (positionMs / msPerPixel()).toFloat()
        val callback = actionCallback ?: return
        // The label reads as position / total, followed by the video volume text after two spaces
        // when that text is not empty.
        durationView.text = "${callback.getFormattedDuration(positionMs)} / ${callback.getFormattedDuration(totalDurationMs)}" +
            if (videoVolumeText.isEmpty()) "" else "  $videoVolumeText"
    }

    internal companion object {
        /**
         * The start and duration of an effect dragged by [deltaMs] in [mode]: moved as a whole it
         * stays inside 0..[totalMs]; its start goes no further back than 0 and no closer to its end
         * than [minDurationMs]; likewise its end, no further than [totalMs].
         */
        fun dragTimes(mode: DragMode, startMs: Long, durationMs: Long, deltaMs: Long, minDurationMs: Long, totalMs: Long): Pair<Long, Long> {
            // All three modes clamp against the effect's original end.
            val endMs = startMs + durationMs
            return when (mode) {
                // Example: start 10000, duration 5000, delta 50000 and total 60000 clamp the start
                // to 55000, so the end stays at 60000.
                DragMode.MOVE -> (startMs + deltaMs).coerceIn(0L, maxOf(0L, totalMs - durationMs)) to durationMs
                DragMode.START -> {
                    // Example: start 10000, end 15000, delta 8000 and minimum 1000 clamp the start
                    // to 14000, leaving a duration of 1000.
                    val start = (startMs + deltaMs).coerceIn(0L, maxOf(0L, endMs - minDurationMs))
                    start to endMs - start
                }
                // Example: start 10000, end 15000, delta -8000, minimum 1000 and total 60000 clamp
                // the end to 11000, so the duration is 1000; the bounds never cross each other,
                // even when the start lies past the total.
                DragMode.END -> startMs to (endMs + deltaMs).coerceIn(minOf(startMs + minDurationMs, totalMs), maxOf(totalMs, startMs)) - startMs
                // A position drag changes no effect, so the times come back unchanged.
                DragMode.POSITION -> startMs to durationMs
            }
        }
    }
}
