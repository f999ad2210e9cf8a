package com.fenriro.sdk.core.media

import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Mixes the PCM samples of several audio sources placed on a timeline into one stream of
 * 16-bit interleaved samples, handed to [onFrame] in chunks in timeline order.
 *
 * Samples of a source carry timestamps relative to the point the source was started from: its
 * start on the timeline, or the position given to [resetPositionTo] when that lies inside it.
 * An empty sample marks the end of the data of a source.
 *
 * @param bytesPerSecond bytes of one second of the sources and of the output
 */
class AudioSourcesMixer(
    sources: List<Source>,
    private val bufferProvider: MediaBufferProvider,
    private val bytesPerSecond: Long = DEFAULT_BYTES_PER_SECOND,
    private val onFrame: (AudioSamplesHolder) -> Unit
) {

    /**
     * An audio source of [durationSec] placed at [startSec] on the timeline.
     */
    data class Source(
        val uuid: ParcelUuid,
        val startSec: Rational,
        val durationSec: Rational,
        val volume: Float
    )

    private inner class SourceState(val source: Source) {
        val endSec: Rational = source.startSec + source.durationSec
        var originSec: Rational = source.startSec
        val samples = ArrayDeque<AudioSamplesHolder>()
        var finished = false

        /**
         * Byte offset, from the origin, just after the last received sample.
         */
        val availableEnd: Long
            get() = samples.lastOrNull()?.let { startOf(it) + it.buffer.remaining() } ?: 0L

        fun startOf(holder: AudioSamplesHolder): Long = bytesOf(holder.timestampSec)

        /**
         * Drops the samples that end before [offset].
         */
        fun dropBefore(offset: Long) {
            while (samples.isNotEmpty()) {
                val first = samples.first()
                if (startOf(first) + first.buffer.remaining() <= offset) {
                    samples.removeFirst().release()
                } else {
                    break
                }
            }
        }

        /**
         * The 16-bit sample at byte [offset] from the origin, 0 where no data was received.
         */
        fun sampleAt(offset: Long): Int {
            for (holder in samples) {
                val start = startOf(holder)
                val remaining = holder.buffer.remaining()
                if (offset < start) return 0
                if (offset + SAMPLE_BYTES <= start + remaining) {
                    val data = holder.buffer.duplicate().order(ByteOrder.nativeOrder())
                    return data.getShort(data.position() + (offset - start).toInt()).toInt()
                }
            }
            return 0
        }

        fun clear() {
            samples.forEach { it.release() }
            samples.clear()
            finished = false
        }
    }

    private val states = sources
        .filter { it.durationSec > ZERO }
        .associate { it.uuid to SourceState(it) }

    private val chunkDurationSec = Rational(CHUNK_BYTES.toLong(), bytesPerSecond)

    private var positionSec = ZERO

    /**
     * True when mixing stopped because a source has not delivered the samples of the next chunk.
     */
    @Volatile
    var isWaitingForBuffer: Boolean = false
        private set

    /**
     * Adds samples of the source [uuid] and mixes every chunk that has all its data.
     */
    fun addSamples(uuid: ParcelUuid, samples: AudioSamplesHolder) {
        val state = states[uuid]
        if (state == null) {
            samples.release()
            return
        }
        if (samples.buffer.remaining() == 0) {
            state.finished = true
            samples.release()
        } else {
            state.samples.addLast(samples)
        }
        mix(force = false)
    }

    /**
     * Mixes the next chunk even though a source has not delivered its samples; the missing part
     * is silent.
     */
    fun flush() {
        mix(force = true)
        mix(force = false)
    }

    /**
     * Drops every sample not mixed yet.
     */
    fun releaseSamples() {
        states.values.forEach { it.clear() }
        isWaitingForBuffer = false
    }

    /**
     * Continues mixing from [positionSec] on the timeline; samples not mixed yet are dropped.
     */
    fun resetPositionTo(positionSec: Rational) {
        releaseSamples()
        this.positionSec = positionSec
        states.values.forEach { state ->
            state.originSec = maxOf(state.source.startSec, positionSec)
        }
    }

    /**
     * With [force] at most one chunk is made, whatever data is missing.
     */
    private fun mix(force: Boolean) {
        while (true) {
            val chunkEnd = positionSec + chunkDurationSec
            if (states.values.none { it.endSec > positionSec }) {
                isWaitingForBuffer = false
                return
            }
            val active = states.values.filter { it.source.startSec < chunkEnd && it.endSec > positionSec }
            val ready = force || active.isNotEmpty() && active.all { state ->
                state.finished || state.availableEnd >= bytesOf(minOf(chunkEnd, state.endSec) - state.originSec)
            }
            if (!ready) {
                isWaitingForBuffer = true
                return
            }
            isWaitingForBuffer = false
            onFrame(mixChunk(active))
            positionSec = chunkEnd
            if (force) return
        }
    }

    private fun mixChunk(active: List<SourceState>): AudioSamplesHolder {
        val out = bufferProvider.obtain(CHUNK_BYTES).order(ByteOrder.nativeOrder())
        val chunkStartBytes = bytesOf(positionSec)
        val mixed = IntArray(CHUNK_BYTES / SAMPLE_BYTES)
        val accumulated = FloatArray(mixed.size)
        active.forEach { state ->
            val from = bytesOf(maxOf(state.originSec, positionSec)) - chunkStartBytes
            val to = minOf(CHUNK_BYTES.toLong(), bytesOf(state.endSec) - chunkStartBytes)
            val originBytes = bytesOf(state.originSec)
            var offset = from
            while (offset < to) {
                val index = (offset / SAMPLE_BYTES).toInt()
                accumulated[index] += state.sampleAt(chunkStartBytes + offset - originBytes) * state.source.volume
                offset += SAMPLE_BYTES
            }
            state.dropBefore(chunkStartBytes + to - originBytes)
        }
        accumulated.forEachIndexed { index, value ->
            mixed[index] = value.toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt())
        }
        mixed.forEach { out.putShort(it.toShort()) }
        out.flip()
        return MixedSamples(positionSec, out)
    }

    /**
     * Byte offset of [sec], rounded down to a whole frame.
     */
    private fun bytesOf(sec: Rational): Long {
        val bytes = (sec * Rational(bytesPerSecond)).let { it.num / it.den }
        return bytes - bytes % FRAME_BYTES
    }

    private inner class MixedSamples(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer
    ) : AudioSamplesHolder {

        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): AudioSamplesHolder =
            MixedSamples(timestampSec, buffer)

        override fun release() {
            bufferProvider.release(buffer)
        }
    }

    companion object {
        private val ZERO = Rational()
        private const val SAMPLE_BYTES = 2
        private const val CHANNELS = 2
        private const val FRAME_BYTES = SAMPLE_BYTES * CHANNELS
        private const val CHUNK_BYTES = 4096

        /**
         * 44100 Hz stereo 16-bit.
         */
        const val DEFAULT_BYTES_PER_SECOND = 44100L * CHANNELS * SAMPLE_BYTES
    }
}
