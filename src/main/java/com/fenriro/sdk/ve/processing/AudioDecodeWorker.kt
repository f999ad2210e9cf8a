package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.ve.media.AudioDecodeWorkDecodersProvider
import com.fenriro.sdk.ve.media.AudioDecoder
import com.fenriro.sdk.ve.media.BufferQueue
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Decodes the audio of sourceUri in outputFormat, one chunk per decode call, handing each to
 * onFrame with its source time. At most BUFFERS_COUNT chunks are out at a time; a chunk's place is
 * free again when its holder is released. After the last chunk an empty one marks the end.
 */
class AudioDecodeWorker(
    private val context: Context,
    val uuid: ParcelUuid,
    val sourceUri: Uri,
    private val outputFormat: AudioDecoder.Format,
    private val decodersProvider: AudioDecodeWorkDecodersProvider,
    private val onFrame: (AudioFrameParams) -> Unit
) {

    private val bufferQueue = BufferQueue(BUFFERS_COUNT)
    private var statusCallback: BufferQueue.Callback? = null
    private var decoder: AudioDecoder? = null
    private var decoderFailed = false

    @Volatile
    private var isFinished = false

    @Volatile
    private var isStopped = false

    /**
     * Source time just after the last chunk, in us.
     */
    private var lastTimestampUs = 0L

    private val bytesPerSecond: Long
        get() = outputFormat.sampleRate.toLong() * outputFormat.channelCount * BYTES_PER_SAMPLE

    val availableBuffers: Int
        get() = bufferQueue.availableBuffers

    /**
     * Told whenever the number of free places changes; null removes the callback.
     */
    fun setBufferQueueStatusCallback(callback: BufferQueue.Callback?) {
        statusCallback?.let { bufferQueue.removeCallback(it) }
        statusCallback = callback
        callback?.let { bufferQueue.addCallback(it) }
    }

    /**
     * Decodes and hands over the next chunk when a place is free and the source is not finished.
     */
    fun decode() {
        if (isFinished || isStopped || !bufferQueue.acquire()) return
        val chunk = try {
            obtainDecoder()?.read()
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Cannot decode $sourceUri", e)
            null
        }
        if (chunk == null) {
            isFinished = true
            onFrame(AudioFrameParams(uuid, Samples(Rational(lastTimestampUs, US_IN_SEC), ByteBuffer.allocate(0))))
            return
        }
        lastTimestampUs = chunk.timestampUs + chunk.data.size * US_IN_SEC / bytesPerSecond
        val buffer = ByteBuffer.allocateDirect(chunk.data.size).order(ByteOrder.nativeOrder())
        buffer.put(chunk.data).flip()
        onFrame(AudioFrameParams(uuid, Samples(Rational(chunk.timestampUs, US_IN_SEC), buffer)))
    }

    /**
     * Decoding goes on from positionSec of the source.
     */
    fun seekTo(positionSec: Rational) {
        val positionUs = positionSec.num * US_IN_SEC / positionSec.den
        lastTimestampUs = positionUs
        isFinished = false
        runCatching { obtainDecoder()?.seekTo(positionUs) }
            .onFailure { SdkLogger.warning(TAG, "Cannot seek $sourceUri", it) }
    }

    /**
     * No more chunks until the next seek.
     */
    fun markAsFinished() {
        isFinished = true
    }

    fun requestStop() {
        isStopped = true
    }

    fun release() {
        isStopped = true
        setBufferQueueStatusCallback(null)
        decoder?.release()
        decoder = null
    }

    private fun obtainDecoder(): AudioDecoder? {
        if (decoder == null && !decoderFailed) {
            decoder = try {
                AudioDecoder(context, sourceUri, outputFormat, decodersProvider)
            } catch (e: Exception) {
                SdkLogger.warning(TAG, "Cannot open $sourceUri", e)
                decoderFailed = true
                null
            }
        }
        return decoder
    }

    /**
     * Frees its place in the queue when released; copies share that place.
     */
    private inner class Samples(
        override val timestampSec: Rational,
        override val buffer: ByteBuffer,
        private val place: Place = Place()
    ) : AudioSamplesHolder {

        override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): AudioSamplesHolder =
            Samples(timestampSec, buffer, place)

        override fun release() {
            place.free()
        }
    }

    private inner class Place {
        private var freed = false

        @Synchronized
        fun free() {
            if (!freed) {
                freed = true
                bufferQueue.release()
            }
        }
    }

    private companion object {
        const val TAG = "AudioDecodeWorker"
        const val BUFFERS_COUNT = 8
        const val BYTES_PER_SAMPLE = 2
        const val US_IN_SEC = 1_000_000L
    }
}
