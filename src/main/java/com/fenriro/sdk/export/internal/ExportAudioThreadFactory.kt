/*
 * Produces the export's audio track on a thread of its own. Every source is decoded to 16-bit PCM
 * at the encoder's rate and channel count and laid into one float buffer that reaches the latest
 * source end. That buffer is then clamped to 16 bits and fed to the encoder in fixed chunks,
 * timestamped from the frames already sent. A failed decode drops only that source; any other
 * exception ends the thread through the listener's failure call instead of the end-of-stream call.
 */
package com.fenriro.sdk.export.internal

import android.content.Context
import android.media.AudioFormat
import com.fenriro.sdk.core.encoding.AudioEncoderThread
import com.fenriro.sdk.core.encoding.AudioEncoderThreadFactory
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.obtainVolume
import com.fenriro.sdk.ve.media.AudioDecoder
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.min

/**
 * Starts the audio thread of an export: it decodes every source, fits each into its place on the
 * output timeline (stretched to its output length, which the video speed sets), mixes them at
 * their volumes and fades (as the player sets them), and sends the mix to the encoder. The speed effects are already in the
 * sources' output lengths.
 */
internal class ExportAudioThreadFactory(
    private val context: Context,
    private val additionalAudioSources: List<ExportAudioSource>,
    private val videoAudioSources: List<ExportAudioSource>,
    speedEffects: List<SpeedTimedEffect>
) : AudioEncoderThreadFactory {

    override fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener
    ): AudioEncoderThread = ExportAudioThread(encoder, listener).apply { start() }

    private inner class ExportAudioThread(
        private val encoder: AudioEncoderThread.Encoder,
        private val listener: AudioEncoderThread.EncoderListener
    ) : Thread(TAG), AudioEncoderThread {

        /**
         * Set by stopAudio from another thread and read by this one. A stop still ends with the
         * end-of-stream signal at the frames written so far, not with a failure.
         */
        @Volatile
        private var stopRequested = false

        private val format = AudioDecoder.Format(encoder.sampleRate, encoder.channelCount, AudioFormat.ENCODING_PCM_16BIT)

        override fun stopAudio() {
            stopRequested = true
        }

        override fun waitForFinish() = join()

        override fun run() {
            try {
                val mix = mixSources(additionalAudioSources + videoAudioSources)
                val bytesPerFrame = format.channelCount * BYTES_PER_SAMPLE
                // One chunk is 2048 samples of 2 bytes (4096 bytes). Samples are counted across
                // channels, so in stereo a chunk holds 1024 frames.
                val buffer = ByteBuffer.allocateDirect(CHUNK_SAMPLES * BYTES_PER_SAMPLE).order(ByteOrder.nativeOrder())
                var written = 0
                while (written < mix.size && !stopRequested) {
                    val count = min(CHUNK_SAMPLES, mix.size - written)
                    buffer.clear()
                    for (i in written until written + count) {
                        // Sources are summed in float, so overlaps can leave 16-bit range. Each
                        // sample is clamped here (40000 becomes 32767) instead of wrapping.
                        buffer.putShort(mix[i].toInt().coerceIn(Short.MIN_VALUE.toInt(), Short.MAX_VALUE.toInt()).toShort())
                    }
                    buffer.flip()
                    // The timestamp comes from the frames sent before this chunk. At 48000 Hz
                    // stereo, after 4096 samples that is 2048 frames, or 42666 us.
                    encoder.encodeAudio(buffer, count * BYTES_PER_SAMPLE, timeUs(written / format.channelCount))
                    written += count
                }
                // written * 2 / (channels * 2) is the number of frames written, so the stream ends
                // just after the last chunk.
                encoder.signalEndOfAudioStream(timeUs(written * BYTES_PER_SAMPLE / bytesPerFrame))
                listener.onAudioEncodingFinished()
            } catch (e: Exception) {
                SdkLogger.warning(TAG, "Export audio failed", e)
                listener.onAudioEncodingFailed(e)
            }
        }

        /**
         * The multiply by a Long widens frames, so long mixes do not overflow Int. For example,
         * 48000 frames at 48000 Hz give 1_000_000 us.
         */
        private fun timeUs(frames: Int): Long = frames * US_IN_SEC / format.sampleRate

        /**
         * Truncates: 1 ms at 44100 Hz gives 44 frames, not 44.1.
         */
        private fun framesOf(ms: Long): Int = (ms * format.sampleRate / MS_IN_SEC).toInt()

        /**
         * Interleaved samples of the whole output; silence where no source plays.
         */
        private fun mixSources(sources: List<ExportAudioSource>): FloatArray {
            val channels = format.channelCount
            // With no sources the mix is empty, and run signals the end at 0 us straight away.
            val totalFrames = sources.maxOfOrNull { framesOf(it.durationOnTimeline + it.mediaDuration) } ?: 0
            val mix = FloatArray(totalFrames * channels)
            sources.forEach { source ->
                if (stopRequested) return mix
                val samples = runCatching { decode(source) }
                    .onFailure { SdkLogger.warning(TAG, "Cannot decode ${source.sourceUri}", it) }
                    .getOrNull() ?: return@forEach
                val inFrames = samples.size / channels
                val outFrames = framesOf(source.mediaDuration)
                if (inFrames == 0 || outFrames <= 0) return@forEach
                val start = framesOf(source.durationOnTimeline)
                val timelineRange = source.durationOnTimeline..source.durationOnTimeline + source.mediaDuration
                // Input frames per output frame. 2000 ms played into 1000 ms gives 2.0, taking
                // every second decoded frame; 500 ms into 1000 ms gives 0.5, repeating each frame
                // twice. Nothing is interpolated.
                val step = framesOf(source.durationPlayFor).toDouble() / outFrames
                // Bounds the writes so that start + frame stays inside the mix.
                for (frame in 0 until min(outFrames, totalFrames - start)) {
                    val inFrame = (frame * step).toInt()
                    // Ends early when decoding gave fewer frames than asked, leaving the rest of
                    // the span silent.
                    if (inFrame >= inFrames) break
                    val timelineMs = source.durationOnTimeline + frame * MS_IN_SEC / format.sampleRate
                    // The gain is read per output frame against the source's timeline range, so
                    // fades follow output time, not source time.
                    val gain = timelineRange.obtainVolume(source.volume, source.fadeEffect, timelineMs.toInt())
                    for (channel in 0 until channels) {
                        mix[(start + frame) * channels + channel] += samples[inFrame * channels + channel] * gain
                    }
                }
            }
            return mix
        }

        /**
         * The samples of [ExportAudioSource.durationPlayFor] ms from [ExportAudioSource.mediaPosition].
         */
        private fun decode(source: ExportAudioSource): ShortArray {
            val decoder = AudioDecoder(context, source.sourceUri, format)
            try {
                val fromUs = CoreTimeUtils.milli2micro(source.mediaPosition)
                decoder.seekTo(fromUs)
                val wanted = framesOf(source.durationPlayFor) * format.channelCount
                val out = ShortArray(wanted)
                var filled = 0
                // -1 means no chunk has been seen yet; the drop count is set from the first chunk
                // only.
                var skip = -1
                while (filled < wanted && !stopRequested) {
                    val chunk = decoder.read() ?: break
                    val shorts = ByteBuffer.wrap(chunk.data).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer()
                    if (skip < 0) {
                        // The seek lands on the sync sample before the position: drop what precedes it.
                        val early = (fromUs - chunk.timestampUs).coerceAtLeast(0L)
                        // For example, seeking to 1_000_000 us with the first chunk at 980_000 us
                        // leaves 20_000 us to drop, which at 48000 Hz stereo is 960 frames or 1920
                        // samples.
                        skip = (early * format.sampleRate / US_IN_SEC).toInt() * format.channelCount
                    }
                    // The drop can span several chunks; skip carries what is left of it.
                    val dropped = min(skip, shorts.remaining())
                    shorts.position(dropped)
                    skip -= dropped
                    val count = min(shorts.remaining(), wanted - filled)
                    shorts.get(out, filled, count)
                    filled += count
                }
                // Trimmed when the decoder ran out or a stop came first.
                return out.copyOf(filled)
            } finally {
                // Runs on every path, including a seek or read that throws.
                decoder.release()
            }
        }
    }

    private companion object {
        const val TAG = "ExportAudio"
        const val BYTES_PER_SAMPLE = 2
        const val CHUNK_SAMPLES = 2048
        const val MS_IN_SEC = 1000L
        const val US_IN_SEC = 1_000_000L
    }
}
