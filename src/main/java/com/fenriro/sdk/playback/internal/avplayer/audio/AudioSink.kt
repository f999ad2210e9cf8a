package com.fenriro.sdk.playback.internal.avplayer.audio

import android.os.SystemClock
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.avplayer.sync.AVMusicPlayerSync
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.ext.TimeUtils
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Plays the mixed sound on its own thread and tells the sync which timeline position is being
 * heard. It asks for more sound through [requestFrames] when its queue runs low, and [write]
 * waits while the queue is full, except when a seek is pending, so that the player thread can
 * take it.
 */
internal class AudioSink(
    private val sync: AVMusicPlayerSync,
    private val audioListener: PlayerAudioFrameListener?,
    private val requestFrames: () -> Unit,
    private val output: AVPlayerAudioOutput
) : Thread("AVPlayerAudioSink") {

    /**
     * A frame handed to the output: its first frame index on the output and its timestamp.
     */
    private class Written(val startFrame: Long, val frames: Long, val timestampSec: Rational)

    private val format = AudioDecoder.Format.DEFAULT
    private val bytesPerFrame = TimeUtils.getBytesPerSample(format.format) * format.channelCount

    private val lock = ReentrantLock()
    private val changed = lock.newCondition()
    private val queue = ArrayDeque<AudioSamplesHolder>()
    private val written = ArrayDeque<Written>()
    private var current: AudioSamplesHolder? = null
    private var writtenFrames = 0L
    private var released = false
    private var lastRequestMs = 0L

    /**
     * Timeline position of the sound being heard, in seconds as played; -1 before anything was
     * played.
     */
    @Volatile
    var lastPlayedTimestamp: Rational = NO_TIMESTAMP
        private set

    var isPlaying: Boolean = false
        get() = lock.withLock { field }
        set(value) {
            lock.withLock {
                if (field == value || released) return
                field = value
                if (value) output.play() else output.pause()
                changed.signalAll()
            }
        }

    fun write(frame: AudioSamplesHolder) {
        lock.withLock {
            while (!released && queue.size >= QUEUE_CAPACITY && !sync.isSeekPending) {
                changed.await(WAIT_MS, TimeUnit.MILLISECONDS)
            }
            if (released) {
                frame.release()
            } else {
                queue.addLast(frame)
                changed.signalAll()
            }
        }
    }

    /**
     * Drops all queued and unplayed sound, then counts [latch] down.
     */
    fun flush(latch: CountDownLatch) {
        lock.withLock {
            queue.forEach { it.release() }
            queue.clear()
            current?.release()
            current = null
            written.clear()
            writtenFrames = 0L
            if (!released) {
                output.flush()
                if (isPlaying) output.play()
            }
            lastPlayedTimestamp = NO_TIMESTAMP
            sync.onAudioFlushed()
            changed.signalAll()
        }
        latch.countDown()
    }

    fun release() {
        lock.withLock {
            released = true
            changed.signalAll()
        }
    }

    override fun run() {
        lock.withLock {
            while (!released) {
                if (!isPlaying) {
                    changed.await(WAIT_MS, TimeUnit.MILLISECONDS)
                    continue
                }
                requestFramesIfLow()
                val frame = current ?: queue.removeFirstOrNull()?.also(::startWriting)
                if (frame == null) {
                    updatePlayed()
                    changed.await(WAIT_MS, TimeUnit.MILLISECONDS)
                    continue
                }
                val taken = output.write(frame.buffer)
                if (!frame.buffer.hasRemaining()) {
                    frame.release()
                    current = null
                    changed.signalAll()
                }
                updatePlayed()
                // The output is full: give it time to play some of it.
                if (taken == 0) changed.await(OUTPUT_FULL_WAIT_MS, TimeUnit.MILLISECONDS)
            }
            queue.forEach { it.release() }
            queue.clear()
            current?.release()
            current = null
        }
        output.release()
    }

    /**
     * At most one request per wait interval, so the player's queue is not flooded.
     */
    private fun requestFramesIfLow() {
        val now = SystemClock.uptimeMillis()
        if (queue.size < LOW_QUEUE_SIZE && now - lastRequestMs >= WAIT_MS) {
            lastRequestMs = now
            requestFrames()
        }
    }

    private fun startWriting(frame: AudioSamplesHolder) {
        audioListener?.onAudioFramePlayed(frame)
        val frames = (frame.buffer.remaining() / bytesPerFrame).toLong()
        written.addLast(Written(writtenFrames, frames, frame.timestampSec))
        writtenFrames += frames
        current = frame
    }

    /**
     * The timestamp of the sound at the output's play head, from the frames handed to it.
     */
    private fun updatePlayed() {
        val played = output.playedFrames
        while (written.size > 1 && written.first().let { it.startFrame + it.frames <= played }) {
            written.removeFirst()
        }
        val entry = written.firstOrNull() ?: return
        val offset = (played - entry.startFrame).coerceIn(0L, entry.frames)
        val timestamp = entry.timestampSec + Rational(offset, format.sampleRate.toLong())
        if (timestamp != lastPlayedTimestamp) {
            lastPlayedTimestamp = timestamp
            sync.onAudioPlayed(timestamp)
        }
    }

    private companion object {
        val NO_TIMESTAMP = Rational(-1L)
        const val QUEUE_CAPACITY = 12
        const val LOW_QUEUE_SIZE = 3
        const val WAIT_MS = 20L
        const val OUTPUT_FULL_WAIT_MS = 5L
    }
}
