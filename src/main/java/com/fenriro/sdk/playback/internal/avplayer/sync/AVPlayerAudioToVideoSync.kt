/*
 * Holds the state shared by the video thread and the sound threads. The first piece is the video's
 * position after a seek, which a sound thread blocks on in retrieveNextTimestamp. The second is a
 * sound clock, set by onAudioPlayed, that getFrameDelayMs projects forward with the monotonic
 * time. The clock is dropped on seek, reset, new speed effects, pause and flush, and the video
 * then keeps its own pace until sound is heard again. A cancel or the video release wakes a
 * waiting sound thread through cancelCount and videoReleased under the lock.
 */
package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.internal.avplayer.MonotonicClock
import com.fenriro.sdk.playback.internal.avplayer.RangeDurationHelper
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.ext.getSpeedPosition
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * The sound is the clock: video frames are shown when the sound at their timeline position is
 * heard, and after a seek the sound starts where the video stopped. Until the sound reports, the
 * video keeps its own pace.
 */
internal class AVPlayerAudioToVideoSync(
    private val listener: AVPlayerSync.Listener,
    private val durationHelper: RangeDurationHelper
) : AVPlayerSync, AVMusicPlayerSync {

    /**
     * Sound position (ms as played) and the monotonic time (µs) it was heard at.
     */
    private class Clock(val positionMs: Double, val monoUs: Long)

    /**
     * Guards nextTimestamp, cancelCount and videoReleased; timestampChanged is signalled after
     * each change to them.
     */
    private val lock = ReentrantLock()
    private val timestampChanged = lock.newCondition()
    private var nextTimestamp: Rational? = null
    /**
     * Raised by each cancel and by the video release; a waiter compares it with the value read
     * when its wait began, so only cancels that come later end that wait.
     */
    private var cancelCount = 0
    private var videoReleased = false

    /**
     * One immutable snapshot, so a reader never pairs a position with the time of another report.
     */
    @Volatile
    private var clock: Clock? = null

    @Volatile
    private var speedEffects: List<SpeedTimedEffect> = emptyList()

    @Volatile
    private var state = PlayerState.IDLE

    @Volatile
    override var currentWindow: Int = 0
        private set

    @Volatile
    override var currentPositionMs: Int = 0
        private set

    @Volatile
    override var isSeekPending: Boolean = false
        private set

    override fun resetVideo() {
        lock.withLock { nextTimestamp = null }
        clock = null
    }

    override fun setSpeedEffects(effects: Iterable<SpeedTimedEffect>) {
        speedEffects = effects.toList()
        clock = null
    }

    override fun onVideoSeeked(window: Int, positionMs: Int) {
        currentWindow = window
        currentPositionMs = positionMs
        clock = null
        lock.withLock {
            // Normal-time ms to seconds, e.g. 2500 ms becomes 2500/1000; the signal wakes a sound
            // thread blocked in retrieveNextTimestamp.
            nextTimestamp = Rational(totalMs(window, positionMs), MS_IN_SEC)
            timestampChanged.signalAll()
        }
    }

    override fun getFrameDelayMs(window: Int, positionMs: Int): Long? {
        val current = clock ?: return null
        // The frame's normal-time position is mapped onto the timeline as played, the scale the
        // sound clock is kept in.
        val frameMs = speedEffects.getSpeedPosition(totalMs(window, positionMs))
        // Example: the clock says 1000 ms was heard at 5_000_000 µs; at 5_020_000 µs nowMs is
        // 1020, so a frame at 1050 ms gets 30 and one at 900 ms gets -120.
        val nowMs = current.positionMs + (MonotonicClock.currentMonoUs - current.monoUs) / 1000.0
        return (frameMs - nowMs).toLong()
    }

    override fun onVideoFrameShown(window: Int, positionMs: Int) {
        currentWindow = window
        currentPositionMs = positionMs
    }

    override fun onVideoPlayingChanged(playing: Boolean) {
        // A clock left in place would keep running forward in getFrameDelayMs while nothing is
        // heard.
        if (!playing) clock = null
        setState(if (playing) PlayerState.PLAYING else PlayerState.PAUSED)
    }

    override fun onVideoEnded(restart: Boolean) {
        if (restart) {
            listener.onRestarted()
        } else {
            setState(PlayerState.FINISHED)
        }
    }

    override fun onVideoReleased() {
        lock.withLock {
            videoReleased = true
            cancelCount++
            timestampChanged.signalAll()
        }
    }

    override fun retrieveNextTimestamp(): Rational = lock.withLock {
        val startCount = cancelCount
        // A seek asked for after this one's flush (isSeekPending) is waiting behind it: give way.
        while (nextTimestamp == null && startCount == cancelCount && !videoReleased && !isSeekPending) {
            timestampChanged.await()
        }
        // The timestamp is not cleared here, so later calls return the same value until
        // resetVideo; -1 tells the caller the wait ended without one.
        nextTimestamp ?: Rational(-1L)
    }

    override fun onRetrieveNextTimestampCanceled() {
        // Set before the waiter is woken so its loop sees it and gives way; only onAudioFlushed
        // clears it.
        isSeekPending = true
        lock.withLock {
            cancelCount++
            timestampChanged.signalAll()
        }
    }

    override fun onAudioPlayed(timestampSec: Rational) {
        // Seconds to ms, stamped with the monotonic time it was reported at.
        clock = Clock(timestampSec.toDouble() * MS_IN_SEC, MonotonicClock.currentMonoUs)
    }

    override fun onAudioFlushed() {
        isSeekPending = false
        clock = null
    }

    private fun setState(newState: PlayerState) {
        if (state != newState) {
            state = newState
            listener.onPlayerStateChanged(newState)
        }
    }

    /**
     * Timeline position in normal time; windows not known (yet) count from 0.
     */
    private fun totalMs(window: Int, positionMs: Int): Long =
        runCatching { durationHelper.getTotalPositionFromWindowPositionMs(window, positionMs.toLong()) }
            .getOrDefault(positionMs.toLong())

    private companion object {
        const val MS_IN_SEC = 1000L
    }
}
