package com.fenriro.sdk.playback

import android.graphics.Color
import android.opengl.EGL14
import android.util.Size
import com.fenriro.sdk.photoClip
import com.fenriro.sdk.setEglNoHandles
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The playback player playing a list of ranges: play, pause, seek and the position reported.
 * The ranges are photos, which the player shows for their whole range (no decoder is needed).
 * The player's clock is SystemClock, which Robolectric only moves when told: the test moves it
 * on while it waits, as time would pass on a device. Robolectric's EGL14 is a fake whose
 * EGL_NO_* constants stay null (the native class init that sets them does not run): they are set
 * as the device sets them, so the player's GL thread comes up.
 */
@RunWith(RobolectricTestRunner::class)
class VideoPlayerTest {

    @get:Rule
    val folder = TemporaryFolder()

    private val states = CopyOnWriteArrayList<PlayerState>()
    private val positions = CopyOnWriteArrayList<Int>()
    private val errors = CopyOnWriteArrayList<PlaybackError>()

    @Before
    fun setUpEglConstants() = setEglNoHandles()

    @After
    fun tearDown() {
        stopKoin()
    }

    @Test(timeout = 60_000)
    fun playsPausesAndSeeksAListOfRanges() {
        val provider = GlobalContext.get().get<VideoPlayerProvider>()
        val player = provider.getInstance(Size(64, 64))
        player.setCallback(object : VideoPlayer.Callback {
            override fun onPlayStateChanged(state: PlayerState) {
                states += state
            }

            override fun onVideoPositionChanged(positionMs: Int) {
                positions += positionMs
            }

            override fun onVideoPlaybackError(error: PlaybackError) {
                errors += error
            }
        })
        // Two photo ranges of one second each: the timeline is 0..2000 ms.
        player.setVideoRanges(listOf(photoRange(Color.RED), photoRange(Color.BLUE)))
        waitUntil("first frame shown") { 0 in positions }

        player.play(false)
        waitUntil("playing") { states.lastOrNull() == PlayerState.PLAYING }
        waitUntil("position moves on") { positions.last() >= 300 }

        player.pause()
        waitUntil("paused") { states.lastOrNull() == PlayerState.PAUSED }
        val pausedAt = positions.last()
        assertTrue("paused at $pausedAt", pausedAt in 300 until 1000)
        advance(300)
        assertEquals("position stands while paused", pausedAt, positions.last())

        // Seeking while paused shows the frame at the new position: in the second range, then
        // back in the first.
        player.seekTo(1500, true)
        waitUntil("seeked to 1500") { positions.last() == 1500 }
        player.seekTo(700, true)
        waitUntil("seeked to 700") { positions.last() == 700 }

        // Played on from there into the second range and to the end.
        player.play(false)
        waitUntil("finished") { states.lastOrNull() == PlayerState.FINISHED }
        val played = positions.subList(positions.lastIndexOf(700), positions.size).toList()
        assertEquals("positions go forward: $played", played.sorted(), played)
        assertTrue("from the first range: $played", played.any { it in 701 until 1000 })
        assertTrue("into the second range: $played", played.any { it in 1000 until 1100 })
        assertTrue("played to the end: $played", played.last() in 1900 until 2000)

        assertEquals(
            listOf(PlayerState.PLAYING, PlayerState.PAUSED, PlayerState.PLAYING, PlayerState.FINISHED),
            states.toList()
        )
        assertEquals(emptyList<PlaybackError>(), errors.toList())

        provider.releaseInstance(player)
        provider.clear(true)
        assertTrue(!player.isPrepared)
    }

    private fun photoRange(color: Int) = folder.photoClip("photo$color.png", color, 1000)

    /** Lets [ms] of player time pass, in steps of a frame, giving the player's threads a moment. */
    private fun advance(ms: Long) {
        repeat((ms / STEP_MS).toInt()) {
            ShadowSystemClock.advanceBy(Duration.ofMillis(STEP_MS))
            Thread.sleep(2)
        }
    }

    private fun waitUntil(what: String, condition: () -> Boolean) {
        val deadline = System.nanoTime() + Duration.ofSeconds(10).toNanos()
        while (!condition()) {
            assertTrue(
                "timed out: $what; states $states, positions $positions, errors $errors",
                System.nanoTime() < deadline
            )
            advance(STEP_MS)
        }
    }

    private companion object {
        const val STEP_MS = 10L
    }
}
