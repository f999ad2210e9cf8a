package com.fenriro.sdk.ve.media

import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.effects.isEmpty
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.music.obtainVolume
import com.fenriro.sdk.ve.ext.getNormalPosition
import com.fenriro.sdk.ve.ext.getSpeedPosition
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt

/**
 * Formats the samples of one source for the mixer: applies its fades and, with speed effects,
 * plays it at their speeds (faster samples are shortened, slower ones stretched). Samples come in
 * through addSamples with times relative to the point playback was started from and go out through
 * flush, one per free place of queue; a place is free again when its samples are released.
 */
class TrackAudioFormatter(
    private val source: MusicEffect,
    private val format: AudioDecoder.Format,
    private val speedEffects: List<SpeedTimedEffect>
) {

    val queue = BufferQueue(BUFFERS_COUNT)

    /**
     * Set once the end of the source has been formatted; cleared by reset.
     */
    @Volatile
    var isFinished = false
        private set

    private val pending = ArrayDeque<AudioSamplesHolder>()
    private var originOffsetSec = Rational()
    private val bytesPerFrame = format.channelCount * BYTES_PER_SAMPLE

    @Synchronized
    fun addSamples(samples: AudioSamplesHolder) {
        pending.addLast(samples)
    }

    /**
     * Formats waiting samples while places are free.
     */
    @Synchronized
    fun flush(): List<AudioSamplesHolder> {
        val result = ArrayList<AudioSamplesHolder>()
        while (pending.isNotEmpty() && queue.acquire()) {
            val input = pending.removeFirst()
            result += format(input)
            input.release()
        }
        return result
    }

    /**
     * Drops waiting samples. offsetSec is where playback starts again, measured on the timeline
     * from the start of the source (speed time with speed effects); null for a start outside it.
     */
    @Synchronized
    fun reset(offsetSec: Rational?) {
        clearPending()
        originOffsetSec = offsetSec ?: Rational()
        isFinished = false
    }

    @Synchronized
    fun release() {
        clearPending()
    }

    private fun clearPending() {
        pending.forEach { it.release() }
        pending.clear()
    }

    private fun format(input: AudioSamplesHolder): AudioSamplesHolder {
        val inBuffer = input.buffer.duplicate().order(ByteOrder.nativeOrder())
        val inFrames = inBuffer.remaining() / bytesPerFrame
        if (inFrames == 0) {
            isFinished = true
            return Formatted(outputTimeSec(input.timestampSec), ByteBuffer.allocate(0))
        }
        val inStartMs = normalPositionMs(input.timestampSec)
        val inEndMs = inStartMs + inFrames * MS_IN_SEC / format.sampleRate
        val outStartSec = outputTimeSec(input.timestampSec)
        val outFrames = if (speedEffects.isEmpty()) inFrames else {
            val speedLengthMs = speedEffects.getSpeedPosition(inEndMs.toLong()) - speedEffects.getSpeedPosition(inStartMs.toLong())
            (speedLengthMs * format.sampleRate / MS_IN_SEC).roundToInt().coerceAtLeast(1)
        }
        val step = inFrames.toDouble() / outFrames
        val out = ByteBuffer.allocateDirect(outFrames * bytesPerFrame).order(ByteOrder.nativeOrder())
        val base = inBuffer.position()
        val timelineRange = source.startOnTimelineMs..source.startOnTimelineMs + source.effectDurationMs
        val withFade = !source.fadeEffect.isEmpty()
        for (frame in 0 until outFrames) {
            val position = frame * step
            val index = position.toInt().coerceAtMost(inFrames - 1)
            val next = (index + 1).coerceAtMost(inFrames - 1)
            val fraction = position - index
            val gain = if (withFade) {
                val timelineMs = inStartMs + position * MS_IN_SEC / format.sampleRate
                timelineRange.obtainVolume(1f, source.fadeEffect, timelineMs.toInt())
            } else 1f
            for (channel in 0 until format.channelCount) {
                val a = inBuffer.getShort(base + index * bytesPerFrame + channel * BYTES_PER_SAMPLE)
                val b = inBuffer.getShort(base + next * bytesPerFrame + channel * BYTES_PER_SAMPLE)
                val value = (a + (b - a) * fraction) * gain
                out.putShort(value.toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
            }
        }
        out.flip()
        return Formatted(outStartSec, out)
    }

    /**
     * Normal timeline position, in ms, of a sample time relative to the playback origin.
     */
    private fun normalPositionMs(timeSec: Rational): Double {
        val elapsedSec = originOffsetSec + timeSec
        return if (speedEffects.isEmpty()) {
            source.startOnTimelineMs + elapsedSec.toDouble() * MS_IN_SEC
        } else {
            val originNormalSec = speedEffects.getNormalPosition(speedStartSec() + originOffsetSec)
            (originNormalSec + timeSec).toDouble() * MS_IN_SEC
        }
    }

    /**
     * Time of the formatted sample relative to the playback origin.
     */
    private fun outputTimeSec(timeSec: Rational): Rational {
        if (speedEffects.isEmpty()) return timeSec
        val originSpeedSec = speedStartSec() + originOffsetSec
        val originNormalSec = speedEffects.getNormalPosition(originSpeedSec)
        return speedEffects.getSpeedPosition(originNormalSec + timeSec) - originSpeedSec
    }

    private fun speedStartSec(): Rational =
        Rational(speedEffects.getSpeedPosition(source.startOnTimelineMs), MS_IN_SEC.toLong())

    /**
     * Frees a place of the queue when released.
     */
    private inner class Formatted(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer
    ) : AudioSamplesHolder {

        private var released = false

        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): AudioSamplesHolder =
            Formatted(timestampSec, buffer).also { released = true }

        @Synchronized
        override fun release() {
            if (!released) {
                released = true
                queue.release()
            }
        }
    }

    private companion object {
        const val BUFFERS_COUNT = 8
        const val BYTES_PER_SAMPLE = 2
        const val MS_IN_SEC = 1000.0
    }
}

/**
 * A formatter for each source that needs one: sources with a fade, and with speed effects given,
 * every source, to be played at their speeds.
 */
fun List<MusicEffect>.getFormatters(
    speedEffects: Iterable<SpeedTimedEffect> = emptyList(),
    format: AudioDecoder.Format = AudioDecoder.Format.DEFAULT
): Map<ParcelUuid, TrackAudioFormatter> {
    val effects = speedEffects.toList()
    return filter { effects.isNotEmpty() || !it.fadeEffect.isEmpty() }
        .associate { it.uuid to TrackAudioFormatter(it, format, effects) }
}
