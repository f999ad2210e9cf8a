/*
 * Holds the playlist's ranges and draws them with thumbnails, the selection outline, trim handles
 * and transition icons, turning milliseconds into pixels through timeMsPerPixel. The host, through
 * ActionCallback, supplies positions, aspect ratio and minimum duration. The host is also told of
 * taps, long presses, trims, the pixel scale and thumbnail sizes. Touches pass through
 * HostTouchFilter into handleTouch, a small state machine over downX, moved, longPressed,
 * pendingHandle and isDragInProgress. While a handle is dragged, the new bounds live in
 * draggedRange, which both drawing and hit tests use. They are written into ranges and reported
 * only when the gesture ends.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.os.ParcelUuid
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.VideoPlaylist
import com.fenriro.sdk.veui.data.emptyVideoPlaylist
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.ui.widget.timeline.HostTouchFilter
import kotlin.math.abs
import kotlin.math.roundToInt
import kotlin.math.roundToLong

/**
 * The videos of the timeline, laid end to end, each as long as it plays: one thumbnail as wide as
 * the view is high times the host's aspect ratio stands for THUMB_DURATION_MS at scale 1, which
 * gives the pixels per millisecond reported through onTimeValueCalculated. Position zero is at the
 * host's start position, scrolled by its current position.
 *
 * A tap on a video selects it, a long press reports it; the selected video shows handles at both
 * ends, and dragging one trims the video's start or end (never shorter than the host's minimum,
 * never beyond its source). Between two videos an icon opens their transition.
 */
internal class TimelineVideoContainerV2View @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {

    /**
     * Positions are in pixels and durations in milliseconds. The view stores none of the getters'
     * results, so every draw, hit test and trim asks the host again.
     */
    interface ActionCallback {
        fun getStartPosition(): Int
        fun getCurrentPosition(): Int
        fun getMinRangeDurationMs(): Long
        fun getAspectRatio(): Float
        fun onVideoRangeClicked(range: VideoRecordRange?)
        fun onVideoRangeLongClicked(range: VideoRecordRange)
        fun onVideoRangeChanged(range: VideoRecordRange)
        fun changePosition(offset: Int)
        fun onDragActionStarted()
        fun onTimeValueCalculated(msPerPixel: Double)
        fun onLoadThumbs(thumbParams: ThumbParams)
        fun onTransitionIconClicked(transitionData: TransitionData)
        fun getFormattedDuration(durationMs: Long): String
    }

    /** With it, thumbnails are asked for at every step of a pinch, not only when it ends. */
    var shouldSetThumbsParamsDirectly = false

    /**
     * True from the first move past the touch slop on a gesture that began on a handle, until that
     * gesture's up or cancel.
     */
    var isDragInProgress = false
        private set

    /** The sum of the videos' playing durations. */
    val totalDuration: Long
        get() = ranges.sumOf { it.providePlaybackDurationMs() }

    private var actionCallback: ActionCallback? = null
    private var playlist: VideoPlaylist = emptyVideoPlaylist
    /**
     * Starts as the playlist's videos. After a trim it differs from playlist.videos until a new
     * playlist is set. Transitions are still looked up in the playlist.
     */
    private var ranges: List<VideoRecordRange> = emptyList()
    /**
     * Selection is kept by mediaId, so it survives a new playlist whose videos keep the same ids.
     */
    private var selectedId: ParcelUuid? = null
    private var scale = 1f
    /**
     * Pixels per millisecond, despite the name. It stays 0 until the view has a height, and until
     * then every video is drawn zero pixels wide.
     */
    private var timeMsPerPixel = 0.0
    private var transitionsSupported = false
    private var transitionsEnabled = true
    /**
     * The pairs are ordered (left video, right video), so (A, B) and (B, A) are different keys.
     */
    private val disabledTransitions = mutableSetOf<Pair<ParcelUuid, ParcelUuid>>()
    private var thumbs: Map<ParcelUuid, List<Bitmap?>> = emptyMap()
    private var thumbsMeta: ThumbCollectorThread.ResultVideoThumbsMeta? = null

    private val handleWidth = resources.getDimensionPixelSize(R.dimen.timeline_video_handle_width)
    private val transitionIconSize = resources.getDimensionPixelSize(R.dimen.timeline_transition_icon_size)
    /**
     * Taken off the right edge of each video, leaving a gap before the next one.
     */
    private val rangeGap = resources.getDimensionPixelSize(R.dimen.timeline_video_range_gap)
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val rangePaint = Paint().apply { color = ContextCompat.getColor(context, R.color.timeline_video_range) }
    private val selectedPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = resources.displayMetrics.density * 2
        color = Color.WHITE
    }
    private val handlePaint = Paint().apply { color = Color.WHITE }
    private val transitionPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = ContextCompat.getColor(context, R.color.timeline_transition_icon) }

    // The gesture in progress.
    private var downX = 0f
    private var moved = false
    private var longPressed = false
    /**
     * Set on each ACTION_DOWN; null means the touch did not start on a handle of the selected
     * video.
     */
    private var pendingHandle: Boolean? = null // true: start handle, false: end handle
    private var draggedRange: VideoRecordRange? = null
    private val touchFilter = HostTouchFilter(this, ::handleTouch)
    /**
     * Runs after the long-press timeout unless a move past the slop, an up or a cancel removes it
     * first. longPressed then stops the following up from counting as a tap.
     */
    private val longPress = Runnable {
        longPressed = true
        rangeAt(downX)?.let { actionCallback?.onVideoRangeLongClicked(it) }
    }

    init {
        // FrameLayout skips onDraw by default; without this call nothing here would be drawn.
        setWillNotDraw(false)
    }

    fun setActionCallback(callback: ActionCallback?) {
        actionCallback = callback
        // Without force, a new callback hears the value only when it differs from the stored one.
        calculateTimeValue()
    }

    fun supportsTransitions(supports: Boolean) {
        transitionsSupported = supports
        invalidate()
    }

    fun enableTransitions(enabled: Boolean) {
        transitionsEnabled = enabled
        invalidate()
    }

    fun enableTransition(transitionData: TransitionData, enabled: Boolean) {
        val key = transitionData.leftVideoRecordId to transitionData.rightVideoRecordId
        // Removing a pair that is absent, or adding one already present, changes nothing.
        if (enabled) disabledTransitions -= key else disabledTransitions += key
        invalidate()
    }

    fun setVideoPlaylist(videoPlaylist: VideoPlaylist) {
        playlist = videoPlaylist
        ranges = videoPlaylist.videos
        // force makes the callback hear the value even when the new playlist leaves it unchanged.
        calculateTimeValue(force = true)
        invalidate()
    }

    fun selectVideo(range: VideoRecordRange?) {
        // Null clears the selection. No callback is fired, so this only redraws.
        selectedId = range?.mediaId
        invalidate()
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        thumbsMeta = meta
        invalidate()
    }

    fun setThumbs(data: Map<ParcelUuid, List<Bitmap?>>) {
        thumbs = data
        invalidate()
    }

    fun onScaleStarted() = Unit

    fun setScale(scale: Float) {
        this.scale = scale
        calculateTimeValue()
        // Otherwise thumbnails are requested only from onScaleFinished, once per pinch.
        if (shouldSetThumbsParamsDirectly) requestThumbs()
    }

    fun onScaleFinished() {
        requestThumbs()
    }

    /** How wide all the videos are, in pixels. */
    fun getImageAreaRange(): Int = (totalDuration * timeMsPerPixel).roundToInt()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The thumbnail width follows the height, so a resize changes both the scale and the
        // thumbnails needed.
        calculateTimeValue()
        requestThumbs()
    }

    /**
     * With height 100 and aspect 0.5625, the width is 56 px; with no callback, the ratio is 1. The
     * floor of 1 keeps the divisions in calculateTimeValue and requestThumbs meaningful.
     */
    private fun thumbWidth(): Int =
        (height * (actionCallback?.getAspectRatio() ?: 1f)).roundToInt().coerceAtLeast(1)

    private fun calculateTimeValue(force: Boolean = false) {
        if (height == 0) return
        // With a 56 px thumbnail at scale 2: 56 * 2 / 1000 = 0.112 px per ms, so a 5000 ms video
        // is drawn 560 px wide.
        val value = thumbWidth() * scale / THUMB_DURATION_MS.toDouble()
        if (value != timeMsPerPixel || force) {
            timeMsPerPixel = value
            actionCallback?.onTimeValueCalculated(value)
        }
    }

    private fun requestThumbs() {
        if (width == 0 || height == 0) return
        val thumbWidth = thumbWidth()
        // The third value is how many thumbnails fit across the view, for example 1080 / 56 ≈
        // 19.3.
        actionCallback?.onLoadThumbs(ThumbParams(thumbWidth, height, width / thumbWidth.toDouble(), scale.toDouble()))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // The width the thumbnails were made at is preferred, so they line up as generated even
        // when the current height would give another width.
        val thumbWidth = thumbsMeta?.thumbWidth ?: thumbWidth()
        shownRanges().forEachIndexed { index, range ->
            val bounds = boundsOf(index)
            canvas.drawRect(bounds, rangePaint)
            canvas.save()
            // The clip cuts off thumbnails that run past the video's drawn bounds.
            canvas.clipRect(bounds)
            thumbs[range.mediaId]?.forEachIndexed { i, bitmap ->
                val left = (bounds.left + i * thumbWidth).roundToInt()
                if (bitmap != null) canvas.drawBitmap(bitmap, null, Rect(left, 0, left + thumbWidth, height), null)
            }
            canvas.restore()
            // The handles are drawn inside the bounds, but findHandle also accepts touches up to
            // handleWidth outside them.
            if (range.mediaId == selectedId) {
                canvas.drawRect(bounds, selectedPaint)
                canvas.drawRect(bounds.left, 0f, bounds.left + handleWidth, height.toFloat(), handlePaint)
                canvas.drawRect(bounds.right - handleWidth, 0f, bounds.right, height.toFloat(), handlePaint)
            }
        }
        // The icons are drawn after all the videos, so they sit on top of the gaps.
        shownTransitions().forEach { (_, bounds) -> canvas.drawOval(bounds, transitionPaint) }
    }

    /** The videos as shown: the one being trimmed with its new bounds. */
    private fun shownRanges(): List<VideoRecordRange> {
        val dragged = draggedRange ?: return ranges
        return ranges.map { if (it.mediaId == dragged.mediaId) dragged else it }
    }

    /** Where the video at this index is drawn, in the view's pixels. */
    private fun boundsOf(index: Int): RectF {
        val shown = shownRanges()
        val callback = actionCallback
        // With a start position of 540 and a current position of 200, the first video begins at x
        // = 340.
        val offset = (callback?.getStartPosition() ?: 0) - (callback?.getCurrentPosition() ?: 0)
        // Each video starts where the videos before it end: index 2 starts at offset + (d0 + d1) *
        // timeMsPerPixel.
        val startMs = shown.take(index).sumOf { it.providePlaybackDurationMs() }
        val left = offset + (startMs * timeMsPerPixel).toFloat()
        val right = left + (shown[index].providePlaybackDurationMs() * timeMsPerPixel).toFloat()
        return RectF(left, 0f, right - rangeGap, height.toFloat())
    }

    /** The transitions between neighbouring videos that are shown, with their icons' bounds. */
    private fun shownTransitions(): List<Pair<TransitionData, RectF>> {
        if (!transitionsSupported || !transitionsEnabled) return emptyList()
        val shown = shownRanges()
        // Each index from 1 on is paired with the video before it.
        return shown.indices.drop(1).mapNotNull { index ->
            val left = shown[index - 1].mediaId
            val right = shown[index].mediaId
            val data = playlist.transitions.find { it.leftVideoRecordId == left && it.rightVideoRecordId == right }
            // An icon is shown only if the playlist has a transition for this exact ordered pair
            // and the pair is not disabled.
            if (data == null || (left to right) in disabledTransitions) return@mapNotNull null
            // The previous video is drawn ending rangeGap before this left edge, so x is the
            // middle of the gap.
            val x = boundsOf(index).left - rangeGap / 2f
            val half = transitionIconSize / 2f
            data to RectF(x - half, height / 2f - half, x + half, height / 2f + half)
        }
    }

    /**
     * A video matches from its left edge through the gap after it, so a tap in a gap picks the
     * video on its left. The first match wins, and the entry is taken from ranges, not its dragged
     * form.
     */
    private fun rangeAt(x: Float): VideoRecordRange? =
        shownRanges().indices.firstOrNull { x >= boundsOf(it).left && x <= boundsOf(it).right + rangeGap }
            ?.let { ranges[it] }

    /** Touches are taken in onTouchEvent, so that the host may hand them on as they come. */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean = false

    /** The host hands each event on itself before the usual dispatch does it again ([HostTouchFilter]). */
    override fun onTouchEvent(event: MotionEvent): Boolean = touchFilter.onTouchEvent(event)

    private fun handleTouch(event: MotionEvent, x: Float, y: Float): Boolean {
        return when (event.actionMasked) {
            // Each down resets the gesture state and returns true so that the rest of the gesture
            // arrives.
            MotionEvent.ACTION_DOWN -> {
                downX = x
                moved = false
                longPressed = false
                pendingHandle = findHandle(x)
                postDelayed(longPress, ViewConfiguration.getLongPressTimeout().toLong())
                true
            }
            MotionEvent.ACTION_MOVE -> {
                // moved becomes true at most once per gesture, so the long press is cancelled and
                // the drag is started only once.
                if (!moved && abs(x - downX) > touchSlop) {
                    moved = true
                    removeCallbacks(longPress)
                    if (pendingHandle != null) {
                        isDragInProgress = true
                        actionCallback?.onDragActionStarted()
                    }
                }
                // The total offset from the down point is used on every move, so each move trims
                // again from the unchanged range rather than adding up deltas.
                if (isDragInProgress) trim(x - downX)
                // A move not started on a handle returns false.
                pendingHandle != null
            }
            MotionEvent.ACTION_UP -> {
                removeCallbacks(longPress)
                when {
                    // After a drag, the trim is committed instead of being taken as a tap.
                    isDragInProgress -> finishTrim()
                    !moved && !longPressed -> {
                        // The test uses the view's vertical middle instead of the touch's y, so
                        // only downX decides whether the icon was hit, at any height.
                        val transition = shownTransitions().find { it.second.contains(downX, height / 2f) }
                        if (transition != null) {
                            actionCallback?.onTransitionIconClicked(transition.first)
                        } else {
                            // rangeAt gives null when the tap is on no video, and that null is
                            // passed on.
                            actionCallback?.onVideoRangeClicked(rangeAt(downX))
                        }
                    }
                    // A move that was neither a drag nor a long press returns false here, so
                    // pendingHandle is left as it was.
                    !longPressed -> return false
                }
                pendingHandle = null
                true
            }
            MotionEvent.ACTION_CANCEL -> {
                removeCallbacks(longPress)
                // A cancelled drag is committed just like a finished one.
                if (isDragInProgress) finishTrim()
                pendingHandle = null
                false
            }
            else -> false
        }
    }

    /** Whether x is on the selected video's start handle (true), end handle (false) or neither. */
    private fun findHandle(x: Float): Boolean? {
        // Only the selected video has handles.
        val index = ranges.indexOfFirst { it.mediaId == selectedId }
        if (index < 0) return null
        val bounds = boundsOf(index)
        return when {
            // The start zone is tested first, so on a video narrower than the two zones together,
            // the overlap picks the start handle.
            x >= bounds.left - handleWidth && x <= bounds.left + handleWidth -> true
            x >= bounds.right - handleWidth && x <= bounds.right + handleWidth -> false
            else -> null
        }
    }

    /** Moves the dragged handle by dx pixels, keeping the minimum duration and the source's bounds. */
    private fun trim(dx: Float) {
        val range = ranges.find { it.mediaId == selectedId } ?: return
        // At 0.112 px per ms, dx = 56 px gives a change of 500 ms.
        val deltaMs = if (timeMsPerPixel > 0) (dx / timeMsPerPixel).roundToLong() else 0L
        val minDuration = (actionCallback?.getMinRangeDurationMs() ?: 0L).coerceAtMost(range.durationMs)
        draggedRange = if (pendingHandle == true) {
            // The start stays at least minDuration before the end. With a range from 1000 to 5000
            // and a minimum of 1000, a change of +4000 ms gives from = 4000.
            val from = (range.playFromMs + deltaMs).coerceIn(0, range.playToMs - minDuration)
            range.copy(playFromMs = from)
        } else {
            // The end stays between start plus minDuration and the source's duration. With a range
            // from 1000 to 5000 in an 8000 ms source, a change of +4000 ms gives 8000.
            val to = (range.playToMs + deltaMs).coerceIn(range.playFromMs + minDuration, range.durationMs)
            range.copy(playToMs = to)
        }
        invalidate()
    }

    private fun finishTrim() {
        val range = draggedRange
        isDragInProgress = false
        draggedRange = null
        if (range != null) {
            // ranges is updated here, so the next draw already shows the trim before the host
            // sends a new playlist.
            ranges = ranges.map { if (it.mediaId == range.mediaId) range else it }
            actionCallback?.onVideoRangeChanged(range)
        }
        invalidate()
    }

    private companion object {
        /**
         * At scale 1, one thumbnail covers this many milliseconds.
         */
        const val THUMB_DURATION_MS = 1000
    }
}
