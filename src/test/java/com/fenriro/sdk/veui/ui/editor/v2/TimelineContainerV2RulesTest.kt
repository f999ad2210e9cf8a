package com.fenriro.sdk.veui.ui.editor.v2

import android.net.Uri
import android.os.Looper
import android.os.ParcelUuid
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.children
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.license.License
import com.fenriro.sdk.setLicense
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.TimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.veui.R
import com.fenriro.sdk.veui.data.ThumbParams
import com.fenriro.sdk.veui.data.VideoPlaylist
import com.fenriro.sdk.veui.domain.TimelineViewProvider
import com.fenriro.sdk.veui.domain.effects.EditorMusicEffect
import com.fenriro.sdk.veui.domain.effects.MusicEffectType
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineAction
import com.fenriro.sdk.veui.ui.widget.timeline.TimelineEffectsContainerView
import java.util.UUID
import kotlin.math.roundToInt
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.qualifier.named
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * Rules of the V2 timeline: where the videos and effects stand for their times, what a tap selects,
 * and how far drags may move effects and trim videos.
 */
@RunWith(RobolectricTestRunner::class)
class TimelineContainerV2RulesTest {

    private val calls = mutableListOf<String>()
    private var changedEffect: TimedEffect? = null
    private var changedRange: VideoRecordRange? = null

    /** The host's side as the V2 editor gives it: 500 ms effects at least, 1 s videos at least. */
    private val callback = object : TimelineContainerV2View.ActionCallback {
        override val minEffectDurationMs = 500L
        override val maxEffectDurationMs = 20_000L
        override val videoTimelineDurationMs = 10_000L
        override val aspectRatio = 0.25f
        override val minRangeDurationMs = 1000L
        override fun getFormattedDuration(durationMs: Long) = "${durationMs / 1000}s"
        override fun onOutsideClick() { calls += "outside" }
        override fun onLoadThumbs(thumbParams: ThumbParams) = Unit
        override fun onActionStarted(action: TimelineAction) { calls += "start $action" }
        override fun changeEffectSelection(effect: TimedEffect?) { calls += "select ${(effect as? EditorMusicEffect)?.sourceTitle}" }
        override fun onEffectChanged(effect: TimedEffect) { changedEffect = effect }
        override fun onVideoRangeClicked(range: VideoRecordRange?) { calls += "range ${range?.durationMs}" }
        override fun onVideoRangeChanged(range: VideoRecordRange) { changedRange = range }
    }

    private lateinit var timeline: TimelineContainerV2View
    private val first = range(4000)
    private val second = range(6000)
    private val music = track("Music", startMs = 1000, durationMs = 3000, row = 0)
    private val voice = track("Voice", startMs = 5000, durationMs = 2000, row = 1)

    private fun range(durationMs: Long) =
        VideoRecordRange(durationMs = durationMs, speed = 1f, sourceUri = Uri.parse("file:///v$durationMs.mp4"), type = VideoSourceType.GALLERY)

    private fun track(title: String, startMs: Long, durationMs: Long, row: Int) = EditorMusicEffect(
        uuid = ParcelUuid(UUID.randomUUID()), sourceUri = Uri.EMPTY, effectDurationMs = durationMs, startOnSourceMs = 0,
        startOnTimelineMs = startMs, volume = 1f, timelineIndex = row, playUri = Uri.EMPTY, sourceDurationMs = 20_000,
        equalizerEffect = null, fadeEffect = FadeEffect.EMPTY, sourceTitle = title, normalSpeedEffectDurationMs = durationMs,
        waveData = null, type = MusicEffectType.TRACK
    )

    @Before
    fun setUp() {
        setLicense(License(supportsVeSdk = true))
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        timeline = TimelineContainerV2View(activity)
        timeline.actionCallback = callback
        timeline.setTimelineViewProvider(GlobalContext.get().get<TimelineViewProvider>(named("videoEditingEffectTimelineViewProvider")))
        activity.setContentView(timeline)
        timeline.setTimelineCount(2)
        timeline.setVideoPlaylist(VideoPlaylist(listOf(first, second), emptyList()))
        timeline.setEffects(listOf(music, voice), DurationHelper().apply { setVideoRanges(listOf(first, second)) })
        idle()
    }

    @After
    fun tearDown() = stopKoin()

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private val effects get() = timeline.binding.timelineEffectContainerView
    private val videos get() = timeline.binding.timelineVideoTimelineView

    /** Pixels per millisecond: a thumbnail a quarter as wide as the videos are high stands for one second. */
    private val pxPerMs get() = videos.height * 0.25 / 1000.0

    private fun View.screen(): IntArray = IntArray(2).also { getLocationOnScreen(it) }

    /** Screen x of a time on the timeline while the playhead is at 0. */
    private fun xOf(timeMs: Long): Float = timeline.screen()[0] + timeline.width / 2 + (timeMs * pxPerMs).toFloat()

    private fun rowY(row: Int): Float {
        val rowHeight = timeline.resources.getDimensionPixelSize(R.dimen.timeline_effect_row_height)
        return effects.screen()[1] + row * rowHeight + rowHeight / 3f
    }

    private fun videoY(): Float = videos.screen()[1] + videos.height / 2f

    /** Touches down at one point and moves to another in steps, through the window as a finger would. */
    private fun drag(fromX: Float, fromY: Float, toX: Float, toY: Float = fromY) {
        val decor = timeline.rootView
        val down = SystemClock.uptimeMillis()
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, fromY, 0))
        (1..5).forEach { step ->
            decor.dispatchTouchEvent(MotionEvent.obtain(down, down + step * 20, MotionEvent.ACTION_MOVE,
                fromX + (toX - fromX) * step / 5, fromY + (toY - fromY) * step / 5, 0))
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 200, MotionEvent.ACTION_UP, toX, toY, 0))
        idle()
    }

    private fun tap(x: Float, y: Float) {
        val decor = timeline.rootView
        val down = SystemClock.uptimeMillis()
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle()
    }

    @Test
    fun videosAndEffectsStandAtTheirTimes() {
        val start = timeline.width / 2
        // The videos end to end, each as long as it plays; time labels every two seconds.
        assertEquals((10_000 * pxPerMs).roundToInt(), videos.getImageAreaRange())
        assertEquals(listOf("0s", "2s", "4s", "6s", "8s", "10s"),
            timeline.binding.durationsLayout.children.map { (it as TextView).text.toString() }.toList())
        // Each effect from its start for its duration, on its own row.
        val rowHeight = timeline.resources.getDimensionPixelSize(R.dimen.timeline_effect_row_height)
        val (musicView, voiceView) = effects.children.toList()
        assertEquals(start + (1000 * pxPerMs).roundToInt(), musicView.left)
        assertEquals((3000 * pxPerMs).roundToInt(), musicView.width)
        assertEquals(0, musicView.top)
        assertEquals(start + (5000 * pxPerMs).roundToInt(), voiceView.left)
        assertEquals(rowHeight, voiceView.top)

        // Taps: a video, an effect (after the playhead moved to 3 s, the effect under it), nothing.
        tap(xOf(5000), videoY())
        timeline.setPlayerPosition(3000)
        tap(xOf(0) + 2, rowY(0))
        tap(xOf(0) + 2, rowY(1))
        assertEquals(listOf("range 6000", "select Music", "outside"), calls)
    }

    @Test
    fun dragsKeepTheirLimits() {
        timeline.setSelectedEffect(music)
        val y = rowY(0)
        // The end: no further than the end of the videos.
        drag(xOf(4000), y, xOf(14_000))
        assertEquals(1000L to 9000L, changedEffect!!.run { startOnTimelineMs to effectDurationMs })
        assertEquals(listOf("start EFFECT_DRAG", "select Music"), calls)
        // The start: no closer to the end than the shortest effect.
        drag(xOf(1000), y, xOf(12_000))
        assertEquals(9500L to 500L, changedEffect!!.run { startOnTimelineMs to effectDurationMs })

        // The body: within the videos, to the row under the finger; the end of the drag is no
        // outside click, and the moved effect is selected.
        timeline.setEffects(listOf(music, voice), DurationHelper().apply { setVideoRanges(listOf(first, second)) })
        timeline.setSelectedEffect(music)
        calls.clear()
        drag(xOf(2500), y, xOf(-5000))
        assertEquals(0L, changedEffect!!.startOnTimelineMs)
        drag(xOf(1500), y, xOf(20_000), rowY(1))
        assertEquals(7000L to 1, changedEffect!!.run { startOnTimelineMs to timelineIndex })
        assertEquals(3000L, changedEffect!!.effectDurationMs)
        assertEquals(List(2) { listOf("start EFFECT_DRAG", "select Music") }.flatten(), calls)

        // A selected video's end handle trims it, but not below the shortest video; its start
        // handle not before the source's start. (The playhead followed the dragged effect.)
        timeline.setPlayerPosition(0)
        timeline.setSelectedRange(second)
        drag(xOf(10_000) - 3, videoY(), xOf(0))
        assertEquals(0L to 1000L, changedRange!!.run { playFromMs to playToMs })
        timeline.setVideoPlaylist(VideoPlaylist(listOf(first, second), emptyList()))
        timeline.setSelectedRange(first)
        drag(xOf(0) + 3, videoY(), xOf(-3000))
        assertEquals(0L to 4000L, changedRange!!.run { playFromMs to playToMs })
        drag(xOf(0) + 3, videoY(), xOf(3500))
        assertEquals(3000L to 4000L, changedRange!!.run { playFromMs to playToMs })
        assertTrue(calls.count { it == "start VIDEO_DRAG" } == 3)
    }
}
