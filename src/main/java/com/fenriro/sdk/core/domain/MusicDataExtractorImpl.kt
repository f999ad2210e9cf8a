package com.fenriro.sdk.core.domain

import com.fenriro.sdk.core.ext.queueNextSample
import android.content.Context
import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.net.Uri
import com.fenriro.sdk.core.ext.SdkLogger
import java.nio.ByteOrder
import kotlin.math.abs

/**
 * Reads the duration with [MediaMetadataRetriever] and the sound wave by decoding the audio to
 * 16-bit PCM: the peak of each [AMPLITUDES_PER_SECOND]th of a second, scaled to 0..1.
 */
class MusicDataExtractorImpl(private val context: Context) : MusicDataExtractor {

    override fun extractDurationMs(uri: Uri): Long {
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(context, uri)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot read duration of $uri", e)
            0L
        } finally {
            retriever.release()
        }
    }

    override fun extractRawData(uri: Uri, extractAmplitudes: Boolean): SoundRawData? {
        val durationMs = extractDurationMs(uri)
        if (durationMs <= 0L) return null
        if (!extractAmplitudes) return SoundRawData(durationMs)
        return try {
            SoundRawData(durationMs, extractAmplitudes(uri, durationMs))
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot read sound wave of $uri", e)
            SoundRawData(durationMs)
        }
    }

    private fun extractAmplitudes(uri: Uri, durationMs: Long): List<Float> {
        val peaks = IntArray(((durationMs * AMPLITUDES_PER_SECOND) / 1000L + 1).toInt())
        val extractor = MediaExtractor()
        var codec: MediaCodec? = null
        try {
            extractor.setDataSource(context, uri, null)
            val trackIndex = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true
            } ?: return emptyList()
            extractor.selectTrack(trackIndex)
            val format = extractor.getTrackFormat(trackIndex)
            val decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME)!!)
            codec = decoder
            decoder.configure(format, null, null, 0)
            decoder.start()
            val info = MediaCodec.BufferInfo()
            var inputDone = false
            var idleTries = 0
            while (idleTries < MAX_IDLE_TRIES) {
                if (!inputDone) inputDone = decoder.queueNextSample(extractor, TIMEOUT_US)
                val outputIndex = decoder.dequeueOutputBuffer(info, TIMEOUT_US)
                if (outputIndex < 0) {
                    if (inputDone) idleTries++
                } else {
                    idleTries = 0
                    val output = decoder.getOutputBuffer(outputIndex)!!.order(ByteOrder.nativeOrder())
                    val bucket = ((info.presentationTimeUs / 1000L) * AMPLITUDES_PER_SECOND / 1000L).toInt()
                        .coerceIn(0, peaks.size - 1)
                    var position = info.offset
                    while (position + 1 < info.offset + info.size) {
                        val sample = abs(output.getShort(position).toInt())
                        if (sample > peaks[bucket]) peaks[bucket] = sample
                        position += 2
                    }
                    decoder.releaseOutputBuffer(outputIndex, false)
                    if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) break
                }
            }
        } finally {
            codec?.stop()
            codec?.release()
            extractor.release()
        }
        return peaks.map { it / Short.MAX_VALUE.toFloat() }
    }

    private companion object {
        const val TAG = "MusicDataExtractor"
        const val AMPLITUDES_PER_SECOND = 10
        const val TIMEOUT_US = 10_000L

        /**
         * Waits without output after the end of input before giving up, about one second.
         */
        const val MAX_IDLE_TRIES = 100
    }
}
