/*
 * Checks the camera's rules without a screen: the clip timeline's minimum and its removal of the
 * last clip, the maximum length, the refusals of the record button, recording at speed, the
 * countdown timer and the licence check for green screen. View models are taken from the global
 * Koin context with an empty PiP source and chosen extras, so each test configures one through its
 * Bundle. Time-based rules are driven by advancing the main looper with idle. stopKoin after each
 * test clears that context for the next one.
 */
package com.fenriro.sdk.cameraui

import android.net.Uri
import android.os.Bundle
import android.widget.TextView
import androidx.core.os.bundleOf
import com.fenriro.sdk.arcloud.data.source.MaskNotFoundException
import com.fenriro.sdk.cameraui.data.CameraTimerUpdateProvider
import com.fenriro.sdk.cameraui.data.TimerEntry
import com.fenriro.sdk.cameraui.data.VideoRecordingTimeline
import com.fenriro.sdk.cameraui.ui.CameraVideoDetails
import com.fenriro.sdk.cameraui.ui.CameraViewModel
import com.fenriro.sdk.cameraui.ui.CameraViewState
import com.fenriro.sdk.cameraui.ui.VideoRecordingState
import com.fenriro.sdk.core.data.TrackData
import com.fenriro.sdk.core.pip.PictureInPictureSourceParams
import com.fenriro.sdk.core.ui.Speed
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.UUID
import java.util.concurrent.TimeUnit

/** The rules the camera jobs rest on: clip durations and the clip list, the timer, the speed. */
@RunWith(RobolectricTestRunner::class)
class CameraRulesTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    /**
     * The Bundle carries options such as ENABLE_RECORDING_WITHOUT_MASK; an empty one leaves the
     * defaults.
     */
    private fun viewModel(extras: Bundle = Bundle()) =
        GlobalContext.get().get<CameraViewModel> { parametersOf(PictureInPictureSourceParams.EMPTY, extras) }

    /**
     * A 1x clip with audio and no PiP, so that only its duration matters to the timeline.
     */
    private fun clip(durationMs: Long) =
        CameraVideoDetails(durationMs, 1f, pipApplied = false, additionalAudioSourceUri = Uri.EMPTY, containsAudio = true)

    private fun idle(ms: Long) = ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS)

    @Test
    fun clipListIsReadyOnceItLastsTheMinimumAndGivesBackItsLastClip() {
        // The minimum is 3,000 ms: 2,000 alone is short of it, and 2,000 + 1,500 = 3,500 reaches
        // it.
        val timeline = VideoRecordingTimeline(minTotalDurationMs = 3_000)
        val first = clip(2_000)
        val second = clip(1_500)
        timeline.add(first)
        assertFalse(timeline.isPrepared())
        timeline.add(second)
        assertTrue(timeline.isPrepared())
        assertEquals(3_500L, timeline.recordedDurationMs())
        assertEquals(second, timeline.removeLast())
        assertEquals(listOf(first), timeline.list())
        // Removing the 1,500 ms clip takes the total back to 2,000 ms, under the minimum again.
        assertFalse(timeline.isPrepared())
    }

    @Test
    fun maximumFollowsTheSwitcherAndAShorterMusicTrack() {
        val viewModel = viewModel()
        assertEquals(60_000L, viewModel.getMaxRecordedTotalVideoDurationsMs())
        viewModel.nextVideoTimeInterval()
        assertEquals(15_000L, viewModel.getMaxRecordedTotalVideoDurationsMs())
        viewModel.setActiveAudioTrack(TrackData(UUID.randomUUID(), "song", Uri.EMPTY, durationMs = 10_000))
        // The limit is the shorter of the interval and the music: min(15,000, 10,000) = 10,000.
        assertEquals(10_000L, viewModel.getMaxRecordedTotalVideoDurationsMs())
    }

    @Test
    fun recordButtonRefusesWithoutTimeLeftOrWithoutARequiredMaskAndWaitsForTheTimer() {
        // With recording without a mask turned off and no mask applied, the record button sets an
        // error instead of recording.
        val noMaskAllowed = viewModel(bundleOf("ENABLE_RECORDING_WITHOUT_MASK" to false))
        noMaskAllowed.tryRecordVideo()
        assertNotNull(noMaskAllowed.getRecordingWithoutMaskError().value)

        val viewModel = viewModel()
        viewModel.setTimerState(TimerEntry(3_000))
        viewModel.tryRecordVideo()
        // With a timer set, the first press starts a 3,000 ms countdown rather than a recording.
        assertEquals(3_000L, (viewModel.getCameraViewState().value as CameraViewState.Countdown).durationMs)
        // 59,500 ms of a 60,000 ms limit leaves 500 ms, and the record button then reports the
        // limit as reached.
        viewModel.getVideoRecordingTimeline().add(clip(59_500))
        viewModel.tryRecordVideo()
        assertNotNull(viewModel.getRecordingLengthLimitReached().value)
    }

    @Test
    fun recordingAtTripleSpeedStopsAtTheLimitOfThePlayedDuration() {
        val viewModel = viewModel()
        // 15 s of played video at 3x takes 45 s of camera time, so recording continues at 44 s and
        // has stopped by 46 s.
        viewModel.nextVideoTimeInterval()
        viewModel.setSpeed(Speed.X3)
        viewModel.openCamera(false)
        viewModel.startVideoRecording()
        idle(44_000)
        assertEquals(VideoRecordingState.Recording, viewModel.getVideoRecordingState())
        idle(2_000)
        assertEquals(VideoRecordingState.Idle, viewModel.getVideoRecordingState())
        val recorded = viewModel.getNewRecordedVideos().single()
        assertEquals(15_000.0, recorded.durationMs.toDouble(), 100.0)
        // The clip keeps its speed, and its duration is counted in played time.
        assertEquals(3f, recorded.speed)
    }

    @Test
    fun timerCountsDownEachSecondThenFinishesUnlessCancelled() {
        val view = TextView(RuntimeEnvironment.getApplication())
        val ticks = mutableListOf<Long>()
        var finished = 0
        val timer = CameraTimerUpdateProvider()
        // Ticks come once a second as whole seconds left: 3 at the start, then 2 at 1 s and 1 at 2
        // s; the finish callback runs at 3 s.
        timer.start(view, 3_000, { ticks += it }, { finished++ })
        idle(2_900)
        assertEquals(listOf(3L, 2L, 1L), ticks)
        assertEquals(0, finished)
        idle(200)
        assertEquals(1, finished)

        timer.start(view, 3_000, { ticks += it }, { finished++ })
        // Cancelling through the same view stops the second run, so after 5 s finished is still 1.
        timer.cancel(view)
        idle(5_000)
        assertEquals(1, finished)
    }

    @Test
    fun greenScreenNeedsBackgroundSeparationInTheLicence() {
        val effect = java.io.File(RuntimeEnvironment.getApplication().filesDir, "effects/Background")
        effect.mkdirs()
        // The effect exists on disk, so the refusal below comes from the licence and not from a
        // missing effect.
        java.io.File(effect, "config.json").writeText("{}")
        // With no licence, background separation is off, and green screen reports
        // MaskNotFoundException instead of applying.
        CameraHostActivity.revokeLicense()
        val viewModel = viewModel()
        viewModel.handleGreenScreen()
        assertFalse(viewModel.getGreenScreenAppliedData().value!!)
        assertTrue(viewModel.getErrorToastData().value!!.peekContent() is MaskNotFoundException)
    }
}
