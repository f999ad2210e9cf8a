/*
 * Provides a horizontally scrolling editor timeline that stacks a video thumbnail strip, either a
 * multi-row effects area or a single-effect strip, and a row of time labels, all kept in step by
 * one pixel scroll offset, currentPosition. Touches are offered first to the effects and video
 * child views; only unclaimed horizontal drags, flings and pinches move the offset. Flings and
 * programmatic moves run through a Scroller that dispatchDraw advances on each frame. Each move is
 * turned into milliseconds with timeMsPerPixel and reported through ActionCallback, while playback
 * pushes positions back in through setPlayerPosition. Child views read the offset, start position
 * and maximum live through callback objects wired in initViews.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.ParcelUuid
import android.text.TextPaint
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.animation.DecelerateInterpolator
import android.widget.LinearLayout
import android.widget.Scroller
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ui.ext.setOneFirePerIntervalClickListener
import com.fenriro.sdk.core.ui.gestures.ScaleGestureDetector
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.TimelineMode
import com.fenriro.sdk.veui.data.VideoPlaylist
import com.fenriro.sdk.veui.data.transitions.TransitionData
import com.fenriro.sdk.veui.databinding.NewViewMediaTimelineContainerBinding
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.ui.widget.timeline.OnGestureListenerWrapper
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView.DragMode
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineSingleView
import kotlin.math.abs
import kotlin.math.absoluteValue
import kotlin.math.roundToInt
import kotlin.math.roundToLong
import kotlin.properties.Delegates

/**
 * Holds currentPosition in the range 0..maxPosition, where 0 is the start of the video strip.
 * Pixels and milliseconds convert through timeMsPerPixel: time in ms times that value gives
 * pixels, and pixels divided by it give ms.
 */
@SuppressLint("ViewConstructor")
@OptIn(ExperimentalStdlibApi::class)
internal class TimelineContainerV2View @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {

    companion object {
        /**
         * Used for two things: the horizontal slop in pixels before a drag is taken from the
         * children, and the vertical bound passed to Scroller.fling, whose y velocity is always 0.
         */
        const val MOVE_THRESHOLD = 10
        private const val APPROXIMATE_WIDTH_MULTIPLIER = 1.5f
        /**
         * Scrolling changes lastVideoPos, and so the current-time label, only when the new time
         * differs from it by more than this many ms.
         */
        private const val FORMATTED_DURATION_STEP_MS = 100
        /**
         * Pinch scale steps no larger than this, measured from the last applied step, are ignored.
         */
        private const val SCALE_THRESHOLD = 0.005
        /**
         * Fling velocity is multiplied by this when the style attribute is absent.
         */
        private const val DEFAULT_SCROLL_SPEED_MULTIPLIER = 1.3f
        private const val TAG = "VEV2TimelineContainer"
        /**
         * The total zoom across all pinches is clamped to this range.
         */
        private val TIMELINE_SCALE_RANGE = 0.1f..5.0f
    }

    /**
     * Stays 0 until the video view first reports a value through onTimeValueCalculated. While it
     * is 0, notifyPositionChanged reports nothing and every time-to-pixel conversion gives 0. Each
     * new value is also passed to the effects container.
     */
    private var timeMsPerPixel: Double by Delegates.observable(.0) { _, _, new ->
        binding.timelineEffectContainerView.setTimeMsPerPixel(new)
    }

    /**
     * The add-video button is shown only when this is true and allowGallerySources was given true.
     */
    private val supportAddButton: Boolean = true
    /**
     * Spacing in ms between the time labels built by addTimeDividers.
     */
    private val stepDurationMs: Long = 2_000 // 2 sec

    /**
     * Set by the effects container when a drag starts and cleared on its outside click. While it
     * is DragMode.EFFECT, edited effects pull the playhead to their start.
     */
    private var dragMode: DragMode? = null
    private val scroller = Scroller(context, DecelerateInterpolator())
    /**
     * False while a Scroller animation from a fling or changePosition runs. dispatchDraw sets it
     * back to true and sends one final notification with fromUser = false. setPlayerPosition does
     * nothing while this is false.
     */
    private var isScrollerIdle = true
    /**
     * Horizontal scroll offset in pixels. The touch, fling and dispatchDraw paths clamp it to
     * 0..maxPosition.
     */
    private var currentPosition = 0
    /**
     * X of the last event handled, used as the base for the next move delta.
     */
    private var previousPositionX = 0f
    /**
     * X at ACTION_DOWN, compared with MOVE_THRESHOLD to decide when to intercept.
     */
    private var initialPositionX = 0f
    /**
     * Half the view width, updated in onSizeChanged and handed to the child views through their
     * callbacks.
     */
    private var startPosition = 0
    private var isEnabledTouch = true
    /**
     * Time in ms shown by the current-duration label.
     */
    private var lastVideoPos: Long = 0L

    private lateinit var detector: GestureDetector
    private var isScrolling = false
    /**
     * Records that a pinch ran, so that lifting one of two fingers can rebase previousPositionX
     * instead of jumping the scroll.
     */
    private var isScaleGestureWasInProgress = false
    /**
     * Calls from the detector arrive only when actionCallback.supportsScale is true, since both
     * touch methods feed it only then.
     */
    private val scaleDetector =
        ScaleGestureDetector(object : ScaleGestureDetector.ActionCallback {

            // Total scale saved at the end of the last pinch; the raw scale of each gesture
            // multiplies it.
            private var previousActionScale = 1f
            // Raw gesture scale at which the last zoom step was applied.
            private var previousStepScale = 1f
            // Last clamped total scale, saved as previousActionScale when the gesture ends.
            private var currentScale = 1f

            override fun onStart() {
                binding.timelineVideoTimelineView.onScaleStarted()
                actionCallback?.onActionStarted(TimelineAction.SCALE)
            }

            override fun onScale(scale: Float) {
                // For example, with previousActionScale 2.0 and a raw scale of 1.5 the timeline is
                // set to 3.0. A raw scale of 3.0 would give 6.0, which is clamped to 5.0.
                if ((scale - previousStepScale).absoluteValue > SCALE_THRESHOLD) {
                    currentScale =
                        (previousActionScale * scale).coerceIn(TIMELINE_SCALE_RANGE)
                    binding.timelineVideoTimelineView.setScale(currentScale)
                    previousStepScale = scale
                }
            }

            override fun onEnd() {
                previousActionScale = currentScale
                binding.timelineVideoTimelineView.onScaleFinished()
            }
        })
    private val videoVolumeStartMargin: Int =
        context.resources.getDimensionPixelSize(R.dimen.timeline_video_volume_outer_margin)

    /**
     * Stored in the video timeline view; this container keeps no copy.
     */
    var shouldSetThumbsParamsDirectly: Boolean
        get() = binding.timelineVideoTimelineView.shouldSetThumbsParamsDirectly
        set(value) {
            binding.timelineVideoTimelineView.shouldSetThumbsParamsDirectly = value
        }

    var actionCallback: ActionCallback? = null
    val binding =
        NewViewMediaTimelineContainerBinding.inflate(LayoutInflater.from(context), this)

    /**
     * SINGLE shows the single-effect strip and hides the effects container, and any other mode
     * does the reverse. dispatchDraw invalidates only the strip that matches the mode.
     */
    var mode: TimelineMode =
        TimelineMode.MULTI
        set(value) {
            field = value

            val isSingleMode = value == TimelineMode.SINGLE
            binding.timelineSingleTimelineView.isVisible = isSingleMode
            binding.timelineEffectContainerView.isVisible = isSingleMode.not()

            requestLayout()
        }

    /**
     * Read from the video view on each access, so it follows zoom and playlist changes without
     * being cached.
     */
    private val maxPosition: Int
        get() = binding.timelineVideoTimelineView.getImageAreaRange()


    private val scrollSpeedMultiplier: Float

    /**
     * The layout is forced to LTR because all offsets assume x grows to the right. binding is
     * created before this block, so initViews can wire the children; the gesture detector must
     * exist before the first touch reaches onTouchEvent.
     */
    init {
        layoutDirection = LAYOUT_DIRECTION_LTR
        context.obtainStyledAttributes(attr, R.styleable.NewTimelineContainerView).apply {
            scrollSpeedMultiplier = getFloat(
                R.styleable.TimelineContainerView_timeline_scroll_speed_multiplier,
                DEFAULT_SCROLL_SPEED_MULTIPLIER,
            )
            recycle()
        }
        initViews()
        initTouchListener()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        startPosition = w / 2
    }

    /**
     * Always returns true whatever the children do, so this view keeps getting the later MOVE and
     * UP events of a gesture even when no child and no onTouchEvent claimed the ACTION_DOWN.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        super.dispatchTouchEvent(ev)
        return true
    }

    /**
     * Decides who gets each event, in this order. While touches are disabled it intercepts
     * everything, so onTouchEvent swallows it. A pinch in progress is always intercepted. Next the
     * effects container, then the video view, are asked directly; if either claims the event it is
     * left to go on to the children. Otherwise only a horizontal drag past MOVE_THRESHOLD is
     * intercepted.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabledTouch) {
            return true
        }

        if (actionCallback?.supportsScale == true) {
            scaleDetector.onTouchEvent(event)
        }
        if (scaleDetector.isInProgress) {
            return true
        }

        val effectHasTouches = binding.timelineEffectContainerView.onInterceptTouchEvent(event) ||
                binding.timelineEffectContainerView.onTouchEvent(event)
        if (effectHasTouches) {
            return false
        }

        val videoHasTouches = binding.timelineVideoTimelineView.onInterceptTouchEvent(event) ||
                binding.timelineVideoTimelineView.onTouchEvent(event)
        if (videoHasTouches) {
            return false
        }

        // Kept current here so that after interception the first delta in onTouchEvent starts from
        // the last seen x, not an older one.
        previousPositionX = event.x
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                scroller.forceFinished(true)
                isScrolling = false
                initialPositionX = event.x
            }
            MotionEvent.ACTION_MOVE -> {
                // For example, a down at x = 100 and a move to x = 111 give 11 > 10, so the drag
                // is taken.
                if (abs(event.x - initialPositionX) > MOVE_THRESHOLD) {
                    isScrolling = true
                    return true
                }
            }
            // The UP that ends a taken scroll is intercepted as well, so the children do not treat
            // it as a click.
            MotionEvent.ACTION_UP -> {
                if (isScrolling) {
                    isScrolling = false
                    return true
                }

            }
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!isEnabledTouch) {
            return true
        }

        if (actionCallback?.supportsScale == true) {
            scaleDetector.onTouchEvent(event)
        }
        if (scaleDetector.isInProgress) {
            isScaleGestureWasInProgress = true
            return true
        }
        // When a two-finger pinch ends by one finger lifting, the x of the other finger becomes
        // the base. An actionIndex of 0 gives pointer 1, and 1 gives pointer 0.
        if (isScaleGestureWasInProgress && event.actionMasked == MotionEvent.ACTION_POINTER_UP && event.pointerCount == 2) {
            isScaleGestureWasInProgress = false
            previousPositionX =
                event.getX((event.actionIndex + 1) % 2)
            return true
        }

        // Fed every event so that onFling can start a Scroller animation after UP.
        detector.onTouchEvent(event)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                notifyPositionChanged(pauseVideo = true, fromUser = true)
            }
            MotionEvent.ACTION_MOVE -> {
                isScrolling = true
                // Content follows the finger: moving from x = 200 to x = 230 lowers
                // currentPosition by 30 before clamping.
                currentPosition -= (event.x - previousPositionX).roundToInt()
                currentPosition = currentPosition.coerceAtLeast(0).coerceAtMost(maxPosition)
                notifyPositionChanged(pauseVideo = true, fromUser = true)
            }
            MotionEvent.ACTION_UP -> {
                isScrolling = false
                // The only touch path that reports fromUser = false, marking the end of the user's
                // scroll.
                notifyPositionChanged(pauseVideo = true, fromUser = false)
            }
        }
        previousPositionX = event.x
        // Returns false for ACTION_DOWN and after UP; dispatchTouchEvent still returns true, so
        // the rest of the gesture keeps arriving.
        return isScrolling
    }

    /**
     * Acts as the scroll animation loop. While the Scroller runs, each frame takes its clamped x
     * and reports it; notifyPositionChanged invalidates, which schedules the next frame. Once the
     * Scroller stops, one report with fromUser = false is sent. Every frame also shifts the labels
     * row by -currentPosition and refreshes the current-time label.
     */
    override fun dispatchDraw(canvas: Canvas) {
        with(binding) {
            if (scroller.computeScrollOffset()) {
                currentPosition = scroller.currX.coerceAtLeast(0).coerceAtMost(maxPosition)
                notifyPositionChanged(pauseVideo = true, fromUser = true)
            } else {
                if (isScrollerIdle.not()) {
                    isScrollerIdle = true
                    notifyPositionChanged(pauseVideo = true, fromUser = false)
                }
            }

            durationsLayout.x = -currentPosition.toFloat()
            timelineVideoTimelineView.invalidate()
            timelineContainerCurrentDuration.text = getFormattedDuration(lastVideoPos)

            when (mode) {
                TimelineMode.SINGLE -> timelineSingleTimelineView.invalidate()
                TimelineMode.MULTI -> timelineEffectContainerView.invalidate()
                else -> {}
            }
        }
        super.dispatchDraw(canvas)
    }

    fun supportsTransitions(supports: Boolean) {
        binding.timelineVideoTimelineView.supportsTransitions(supports)
    }

    /**
     * Showing the button needs both this flag and supportAddButton.
     */
    fun allowGallerySources(flag: Boolean) {
        SdkLogger.debugInternal(TAG, "allowGallerySources = $flag")
        with(binding) {
            timelineAddVideo.isVisible =
                supportAddButton && flag
        }
    }

    fun setTimelineViewProvider(provider: TimelineViewProvider) {
        binding.timelineEffectContainerView.setTimelineViewProvider(provider)
    }

    /**
     * Playback moves the timeline only when no drag, no Scroller animation and no video-view drag
     * is active, so user input is never overridden mid-gesture. For example, with timeMsPerPixel
     * 0.1, 5000 ms gives 500 px. The result is capped at maxPosition but not at 0.
     */
    fun setPlayerPosition(positionMs: Long) {
        if (!isScrolling && isScrollerIdle && !binding.timelineVideoTimelineView.isDragInProgress) {
            currentPosition =
                getPositionFromTime(positionMs.toInt()).coerceAtMost(maxPosition)
            lastVideoPos = positionMs
            invalidate()
        }
    }

    fun setVideoPlaylist(videoPlaylist: VideoPlaylist) {
        binding.timelineVideoTimelineView.setVideoPlaylist(videoPlaylist)
    }

    fun setTransitionEnabled(transitionData: TransitionData, enabled: Boolean) {
        binding.timelineVideoTimelineView.enableTransition(transitionData, enabled)
    }

    fun setTransitionsEnabled(enabled: Boolean) {
        binding.timelineVideoTimelineView.enableTransitions(enabled)
    }

    fun setSelectedRange(range: VideoRecordRange?) {
        binding.timelineVideoTimelineView.selectVideo(range)
    }

    fun setThumbsMeta(meta: ThumbCollectorThread.ResultVideoThumbsMeta) {
        with(binding) {
            timelineVideoTimelineView.setThumbsMeta(meta)
        }
        // Refreshes the current-time label once the thumbnail metadata is set.
        setupWidthForTimelineCurrentPos()
    }

    /**
     * Renders the total as " / " followed by the formatted time, in one color when valid and
     * another when not.
     */
    fun updateTotalDuration(
        durationMs: Long,
        isValid: Boolean
    ) {
        val formattedDuration = getFormattedDuration(durationMs)
        with(binding.timelineContainerTotalDuration) {
            text = " / $formattedDuration"
            if (isValid) {
                setTextColor(resources.getColor(R.color.scorpion))
            } else {
                setTextColor(resources.getColor(R.color.torch_red))
            }
        }
    }

    fun setEffects(
        effects: List<TimedEffect>,
        durationHelper: DurationHelper
    ) {
        binding.timelineEffectContainerView.setEffects(effects, durationHelper)
    }

    fun setThumbs(data: Map<ParcelUuid, List<Bitmap?>>) {
        binding.timelineVideoTimelineView.setThumbs(data)
    }

    fun setSelectedEffect(effect: TimedEffect?) {
        binding.timelineEffectContainerView.setSelectedEffect(effect)
    }

    /**
     * The single strip takes pixel positions, so the ms value is converted first; the stop point
     * is converted the same way.
     */
    fun startApplyingEffect(positionMs: Int) {
        binding.timelineSingleTimelineView.startApplying(
            getPositionFromTime(positionMs)
        )
    }

    fun stopApplyingEffect(positionMs: Int) {
        binding.timelineSingleTimelineView.stopApplying(
            getPositionFromTime(positionMs)
        )
    }

    fun removeLastAppliedEffect() {
        binding.timelineSingleTimelineView.removeLastEffect()
    }

    fun setTimelineCount(count: Int) {
        binding.timelineEffectContainerView.setTimelineCount(count)
    }

    fun setMaxVisibleTimelineCount(count: Int) {
        binding.timelineEffectContainerView.setMaxVisibleTimelineCount(count)
    }

    fun availableToAddNewSources(available: Boolean) {
        // Sets the activated state only; whether the button shows is decided by
        // allowGallerySources.
        binding.timelineAddVideo.isActivated = available
    }

    /**
     * Marks the Scroller idle straight away, so dispatchDraw does not send its final fromUser =
     * false report.
     */
    fun forceFinishOfScroll() {
        scroller.forceFinished(true)
        isScrollerIdle = true
    }

    /**
     * When false, both touch methods return true without acting, so the children get nothing.
     */
    fun enableTouches(flag: Boolean) {
        isEnabledTouch = flag
    }

    fun showDimmedArea(show: Boolean) {
        binding.dimmedArea.isVisible = show
    }

    /**
     * Rebuilds the time labels after the next layout pass. The count is totalDuration /
     * stepDurationMs, rounded; 9000 ms gives 4.5, which rounds to 5, so the loop makes six labels
     * at 0 to 10 s. Labels sit stepDurationMs * msPerPixel px apart; with msPerPixel 0.05 that is
     * 100 px. The first label is centred on half the display width, and each later margin
     * subtracts half the previous saved width and the new label's measured width from that
     * distance. The row width is set to the sum of all widths and margins.
     */
    private fun addTimeDividers(totalDuration: Long, msPerPixel: Double) {
        with(binding.durationsLayout) {
            post {
                removeAllViews()

                // Calculate duration
                val durationsCount = (totalDuration / stepDurationMs.toFloat()).roundToInt()
                val distancePerDuration = stepDurationMs * msPerPixel

                val paint = TextPaint().apply {
                    textSize = resources.getDimension(R.dimen.timeline_duration_item_text_size)
                }

                var lastDurationPosition = 0
                var lastDurationWidth = 0
                for (durationIndex in 0..durationsCount) {
                    // Generate formatted duration text
                    val formattedDuration = getFormattedDuration(durationIndex * stepDurationMs)

                    // Generate durations text view
                    val durationWidth = paint.measureText(formattedDuration).toInt()
                    val itemTableRowView = createTextView(
                        context = context,
                        textColor = context.resources.getColor(com.fenriro.sdk.core.ui.R.color.editor_duration_inactive),
                        text = formattedDuration
                    )

                    // Setup duration text position
                    val startMargin = when (durationIndex) {
                        // Set half of duration width as margin for first item to allow place in the center of screen
                        0 -> resources.displayMetrics.widthPixels / 2 - durationWidth / 2
                        else -> (distancePerDuration - lastDurationWidth / 2 - durationWidth).toInt()
                    }
                    LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                    ).apply {
                        marginStart = startMargin

                        // Save info needed for next iteration
                        lastDurationWidth = itemTableRowView.width
                        lastDurationPosition += durationWidth + startMargin
                    }.let {
                        addView(itemTableRowView, it)
                    }

                }
                layoutParams.width = lastDurationPosition
            }
        }
    }

    /**
     * Builds one label view at 11 text size, limited to a single line.
     */
    private fun createTextView(
        context: Context,
        textColor: Int,
        text: String
    ) = TextView(context).apply {
        textSize = 11f
        setTextColor(textColor)
        this.text = text
        maxLines = 1
    }

    private fun setupWidthForTimelineCurrentPos() {
        binding.timelineContainerCurrentDuration.text =
            getFormattedDuration(lastVideoPos)
    }

    /**
     * Rounds to the nearest pixel and gives 0 while timeMsPerPixel is still 0.
     */
    @SuppressLint("ClickableViewAccessibility")
    private fun getPositionFromTime(positionMs: Int): Int =
        (positionMs * timeMsPerPixel).roundToInt()

    /**
     * Wires the three child views to callbacks that read this container's scroll state at call
     * time and forward user actions to actionCallback. Both changePosition callbacks start the
     * same Scroller animation that dispatchDraw drives.
     */
    private fun initViews() = with(binding) {
        timelineEffectContainerView.isEditorV2 = true
        timelineEffectContainerView.setShowPartiallyNextTimeline(true)

        timelineVideoTimelineView.setActionCallback(object :
            TimelineVideoContainerV2View.ActionCallback {

            // Keeps the fractional pixels lost by truncation across repeated rescales, so zooming
            // several times does not slowly shift the playhead.
            private var positionOffsetRemainder = 0.0

            override fun getStartPosition(): Int = this@TimelineContainerV2View.startPosition

            override fun getCurrentPosition(): Int =
                this@TimelineContainerV2View.currentPosition

            override fun getMinRangeDurationMs(): Long =
                this@TimelineContainerV2View.actionCallback?.minRangeDurationMs ?: 0

            // Falls back to 1.25 when no host callback is set.
            override fun getAspectRatio(): Float =
                this@TimelineContainerV2View.actionCallback?.aspectRatio ?: 1.25f

            override fun onVideoRangeClicked(range: VideoRecordRange?) {
                this@TimelineContainerV2View.actionCallback?.onVideoRangeClicked(range)
            }

            override fun onVideoRangeLongClicked(range: VideoRecordRange) {
                this@TimelineContainerV2View.actionCallback?.onVideoRangeLongClicked(range)
            }

            // A range edit can change the total duration, so the labels are rebuilt.
            override fun onVideoRangeChanged(range: VideoRecordRange) {
                this@TimelineContainerV2View.actionCallback?.onVideoRangeChanged(range)
                addTimeDividers(
                    binding.timelineVideoTimelineView.totalDuration,
                    timeMsPerPixel
                )
            }

            // Starts an animated scroll of offset px from the current position; dispatchDraw moves
            // it on and reports each step.
            override fun changePosition(offset: Int) {
                this@TimelineContainerV2View.run {
                    scroller.forceFinished(true)
                    scroller.startScroll(currentPosition, 0, offset, 0)
                    isScrollerIdle = false
                    invalidate()
                }
            }

            override fun onDragActionStarted() {
                this@TimelineContainerV2View.actionCallback?.onActionStarted(TimelineAction.VIDEO_DRAG)
            }

            // Keeps the same time under the playhead when the scale changes. The new position is
            // the old one times new/old, so the offset is currentPosition * (ratio - 1). For
            // example, 300 px at 0.1 rescaled to 0.2 adds 300, giving 600 px, and both are 3000
            // ms. A fractional result such as 3.5 moves 3 px and carries 0.5 to the next rescale.
            // The offset must be worked out before timeMsPerPixel is replaced, because it needs
            // the old value.
            override fun onTimeValueCalculated(msPerPixel: Double) {
                this@TimelineContainerV2View.run {
                    var currentPositionOffset = 0
                    if (timeMsPerPixel != .0) {
                        val realPositionOffset = positionOffsetRemainder +
                                currentPosition * (msPerPixel / timeMsPerPixel - 1)
                        currentPositionOffset = realPositionOffset.toInt()
                        positionOffsetRemainder = realPositionOffset - currentPositionOffset
                    }
                    timeMsPerPixel = msPerPixel
                    addTimeDividers(
                        binding.timelineVideoTimelineView.totalDuration,
                        timeMsPerPixel
                    )
                    binding.timelineEffectContainerView.setTimeMsPerPixel(msPerPixel)
                    currentPosition += currentPositionOffset
                    invalidate()
                }
            }

            override fun onLoadThumbs(thumbParams: ThumbParams) {
                this@TimelineContainerV2View.actionCallback?.onLoadThumbs(thumbParams)
            }

            override fun onTransitionIconClicked(transitionData: TransitionData) {
                this@TimelineContainerV2View.actionCallback?.onTransitionClicked(transitionData)
            }

            // Gives an empty string when there is no callback or the callback returns null.
            override fun getFormattedDuration(durationMs: Long): String =
                this@TimelineContainerV2View.actionCallback?.getFormattedDuration(durationMs).orEmpty()
        })

        timelineEffectContainerView.moveEffectsOverLimitsIsAvailable = false
        timelineEffectContainerView.selectAfterDrag = true
        timelineEffectContainerView.setActionCallback(object :
            TimelineEffectsContainerView.ActionCallback {

            override fun getMaxPosition(): Int = this@TimelineContainerV2View.maxPosition


            override fun getStartPosition(): Int =
                this@TimelineContainerV2View.startPosition

            override fun getCurrentPosition(): Int =
                this@TimelineContainerV2View.currentPosition

            override fun getSupportsTimePointers(): Boolean =
                this@TimelineContainerV2View.actionCallback?.supportsTimePointers ?: false

            override fun getSupportsTimelineCountIncrement(): Boolean =
                this@TimelineContainerV2View.actionCallback?.supportsTimelineCountIncrement
                    ?: false

            override fun getMinEffectDurationMs(): Long =
                this@TimelineContainerV2View.actionCallback?.minEffectDurationMs ?: 0

            override fun getMaxEffectDurationMs(): Long =
                this@TimelineContainerV2View.actionCallback?.maxEffectDurationMs ?: 0

            override fun getVideoTimelineDurationMs(): Long =
                this@TimelineContainerV2View.actionCallback?.videoTimelineDurationMs
                    ?: 0

            // During an effect drag the playhead follows the effect's start. Here the pixel value
            // is truncated, not rounded, and it is not clamped.
            override fun onEffectChanged(effect: TimedEffect) {
                if (dragMode == DragMode.EFFECT) {
                    currentPosition = (effect.startOnTimelineMs * timeMsPerPixel).toInt()
                }
                this@TimelineContainerV2View.actionCallback?.onEffectChanged(effect)
            }

            override fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean =
                this@TimelineContainerV2View.actionCallback?.shouldUpdateEffectViewImmediately(
                    effect
                ) ?: false

            override fun recalculateEffect(effect: TimedEffect): TimedEffect? =
                this@TimelineContainerV2View.actionCallback?.recalculateEffect(effect)

            override fun switchEffectSelection(effect: TimedEffect?) {
                this@TimelineContainerV2View.actionCallback?.changeEffectSelection(effect)
            }

            override fun changePosition(offset: Int) {
                this@TimelineContainerV2View.run {
                    scroller.forceFinished(true)
                    scroller.startScroll(currentPosition, 0, offset, 0)
                    isScrollerIdle = false
                    invalidate()
                }
            }

            override fun changeShadowVisibility(topVisible: Boolean, bottomVisible: Boolean) {
                //no shadows in v2
            }

            // Uses invisible rather than gone, so the indicators keep their space in the layout.
            override fun changeIncrementCountShadowVisibility(
                topVisible: Boolean,
                bottomVisible: Boolean
            ) {
                timelineEffectContainerTopIncrementIndicatorView.isInvisible = !topVisible
                timelineEffectContainerBottomIncrementIndicatorView.isInvisible = !bottomVisible
            }

            override fun incrementTimelineCount(topIncrement: Boolean) {
                this@TimelineContainerV2View.actionCallback?.incrementTimelineCount(topIncrement)
            }

            override fun onDragActionStarted(mode: DragMode?) {
                SdkLogger.debugInternal(TAG, "onDragActionStarted = $mode")
                dragMode = mode
                this@TimelineContainerV2View.actionCallback?.onActionStarted(TimelineAction.EFFECT_DRAG)
            }

            // A release that ends an effect drag is not passed on as an outside click. The drag
            // mode is cleared in both cases.
            override fun onOutsideClick() {
                if (dragMode != DragMode.EFFECT) {
                    this@TimelineContainerV2View.actionCallback?.onOutsideClick()
                }
                dragMode = null
            }
        })

        timelineSingleTimelineView.setActionCallback(object :
            TimelineSingleView.ActionCallback {
            override fun getCurrentPosition(): Int = this@TimelineContainerV2View.currentPosition
            override fun getStartPosition(): Int = this@TimelineContainerV2View.startPosition
            override fun getMaxPosition(): Int = this@TimelineContainerV2View.maxPosition
        })

        // The button starts visible because supportAddButton is true; allowGallerySources can hide
        // it later.
        timelineAddVideo.isVisible = supportAddButton
        timelineAddVideo.setOneFirePerIntervalClickListener {
            this@TimelineContainerV2View.actionCallback?.onAddVideoClicked()
        }

        // A click on the bottom touch line is reported as a range click with null.
        timelineContainerBottomTouchLine.setOneFirePerIntervalClickListener {
            this@TimelineContainerV2View.actionCallback?.onVideoRangeClicked(null)
        }
    }

    private fun initTouchListener() {
        detector = GestureDetector(
            context,
            object : OnGestureListenerWrapper() {
                override fun onFling(
                    e1: MotionEvent?,
                    e2: MotionEvent,
                    velocityX: Float,
                    velocityY: Float
                ): Boolean {
                    // The velocity is negated because a leftward swipe moves the timeline forward;
                    // x is bounded to 0..maxPosition. For example, 1000 px/s with the 1.3
                    // multiplier gives a start velocity of -1300.
                    scroller.fling(
                        currentPosition,
                        0,
                        -(velocityX * scrollSpeedMultiplier).roundToInt(),
                        0,
                        0,
                        maxPosition,
                        0,
                        MOVE_THRESHOLD
                    )
                    isScrollerIdle = false
                    invalidate()
                    return true
                }
            }
        )
    }

    private fun getFormattedDuration(durationMs: Long): String =
        actionCallback?.getFormattedDuration(durationMs).orEmpty()

    /**
     * The add-audio button is updated before the zero check, so it follows scrolling even before
     * the scale is known. The time is px / timeMsPerPixel, rounded. The label value lags by up to
     * FORMATTED_DURATION_STEP_MS: with lastVideoPos 1000, 1080 ms leaves it unchanged but 1150 ms
     * updates it. The callback always receives the exact time.
     */
    private fun notifyPositionChanged(pauseVideo: Boolean, fromUser: Boolean) {
        binding.timelineEffectContainerView.invalidateAddAudioButton(currentPosition)
        if (timeMsPerPixel == 0.0) {
            return
        }
        val positionTimeMs = (currentPosition / timeMsPerPixel).roundToLong()
        if ((positionTimeMs - lastVideoPos).absoluteValue > FORMATTED_DURATION_STEP_MS) {
            lastVideoPos = positionTimeMs
        }
        invalidate()
        this@TimelineContainerV2View.actionCallback?.onPositionChanged(
            positionTimeMs,
            pauseVideo,
            fromUser
        )
    }

    /**
     * Implemented by the host. The three non-default properties and the three functions without
     * bodies must be supplied; every other member has a default. The container and its child
     * callbacks read these values again on each use.
     */
    interface ActionCallback {

        /**
         * When no callback is set, this and the other flags are treated as false and the durations
         * as 0.
         */
        val supportsTimePointers: Boolean get() = false

        val minEffectDurationMs: Long get() = 0

        val maxEffectDurationMs: Long

        val videoTimelineDurationMs: Long

        val aspectRatio: Float

        val minRangeDurationMs: Long get() = 0

        val supportsTimelineCountIncrement: Boolean get() = false

        /**
         * Pinch zoom is handled only when this is true.
         */
        val supportsScale: Boolean get() = false

        /**
         * A null result is shown as an empty label.
         */
        fun getFormattedDuration(durationMs: Long): String?

        fun onPositionChanged(positionMs: Long, pauseVideo: Boolean, fromUser: Boolean) {}

        fun onActionStarted(action: TimelineAction) {}

        fun onVideoRangeChanged(range: VideoRecordRange) {}

        fun onVideoRangeClicked(range: VideoRecordRange?) {}

        fun onVideoRangeLongClicked(range: VideoRecordRange) {}

        fun onAddVideoClicked() {}

        fun onTransitionClicked(data: TransitionData) {}

        fun onEffectChanged(effect: TimedEffect) {}

        fun shouldUpdateEffectViewImmediately(effect: TimedEffect): Boolean = false

        fun recalculateEffect(effect: TimedEffect): TimedEffect? = null

        fun changeEffectSelection(effect: TimedEffect?) {}

        fun incrementTimelineCount(topIncrement: Boolean) {}

        /**
         * Not called when the click ends an effect drag.
         */
        fun onOutsideClick()

        /**
         * Called when the video view asks for thumbnails with the given parameters.
         */
        fun onLoadThumbs(thumbParams: ThumbParams)

        fun onTimelineDurationPrepared(durationMs: Long) {}
    }

}
