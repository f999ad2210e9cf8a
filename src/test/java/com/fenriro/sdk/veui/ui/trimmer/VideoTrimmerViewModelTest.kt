package com.fenriro.sdk.veui.ui.trimmer

import android.net.Uri
import android.os.Looper
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.veui.data.NoSpaceLeftException
import com.fenriro.sdk.veui.data.OutOfRangeDurationException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The trimmer's bounds: the range kept inside the video and long enough, and the checks on Next. */
@RunWith(RobolectricTestRunner::class)
class VideoTrimmerViewModelTest {

    @After
    fun tearDown() {
        stopKoin()
    }

    private fun video(durationMs: Long) =
        VideoRecordRange(durationMs = durationMs, speed = 1f, sourceUri = Uri.parse("file:///v$durationMs.mp4"), type = VideoSourceType.GALLERY)

    @Test
    fun trimmedRangeStaysInsideTheVideoAndKeepsTheMinimumLength() {
        // min 1000 ms of a 5000 ms video
        assertEquals(1000L..4000L, VideoTrimmerViewModel.trimBounds(5000, 1000, 4000, 1000))
        assertEquals(0L..5000L, VideoTrimmerViewModel.trimBounds(5000, -300, 7000, 1000))
        assertEquals(2000L..3000L, VideoTrimmerViewModel.trimBounds(5000, 2000, 2200, 1000))
        assertEquals(4000L..5000L, VideoTrimmerViewModel.trimBounds(5000, 4800, 4900, 1000))
        // a source shorter than the minimum keeps all of it
        assertEquals(0L..600L, VideoTrimmerViewModel.trimBounds(600, 100, 200, 1000))
    }

    @Test
    fun nextRefusesDurationsOutOfRangeAndAFullDisk() {
        val viewModel = GlobalContext.get().get<VideoTrimmerViewModel>()
        val reasons = mutableListOf<Exception?>()
        viewModel.resultData.observeForever { event ->
            (event.getContentIfNotHandled() as? VideoTrimmerViewModel.TrimmerResult.Failure)?.let { reasons += it.reason }
        }

        viewModel.prepare(listOf(video(2000)), null, null)
        viewModel.onNext() // 2 s in all, under the 3 s minimum
        viewModel.prepare(listOf(video(100_000), video(30_000)), null, null)
        viewModel.onNext() // 130 s in all, over the 120 s maximum
        viewModel.trim(0, 80_000)
        viewModel.onNext() // 110 s fits, but no space is free on the test disk
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(3, reasons.size)
        assertTrue(reasons[0] is OutOfRangeDurationException)
        assertTrue(reasons[1] is OutOfRangeDurationException)
        assertTrue(reasons[2] is NoSpaceLeftException)
        assertEquals(listOf(80_000L, 30_000L), viewModel.videoRanges.map { it.providePlaybackDurationMs() })
    }
}
