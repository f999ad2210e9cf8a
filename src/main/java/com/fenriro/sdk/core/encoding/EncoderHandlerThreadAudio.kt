package com.fenriro.sdk.core.encoding

import android.annotation.SuppressLint
import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.media.audiofx.AcousticEchoCanceler
import com.fenriro.sdk.core.ext.SdkLogger
import java.nio.ByteBuffer

/**
 * Records the microphone, when a mic source is given, and sends the samples to the encoder until
 * stopped. Without a mic source the stream ends at once.
 */
class EncoderHandlerThreadAudio private constructor(
    private val encoder: AudioEncoderThread.Encoder,
    private val listener: AudioEncoderThread.EncoderListener,
    private val micSource: AudioEncodeSourceParams.Mic?
) : Thread(TAG), AudioEncoderThread {

    @Volatile
    private var stopRequested = false

    override fun stopAudio() {
        stopRequested = true
    }

    override fun waitForFinish() {
        join()
    }

    override fun run() {
        try {
            val endTimeUs = if (micSource != null) record(micSource) else 0L
            encoder.signalEndOfAudioStream(endTimeUs)
            listener.onAudioEncodingFinished()
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Audio encoding failed", e)
            listener.onAudioEncodingFailed(e)
        }
    }

    /**
     * Returns the presentation time after the last sample.
     */
    @SuppressLint("MissingPermission")
    private fun record(mic: AudioEncodeSourceParams.Mic): Long {
        val channelConfig = if (encoder.channelCount == 1) {
            AudioFormat.CHANNEL_IN_MONO
        } else {
            AudioFormat.CHANNEL_IN_STEREO
        }
        val minBufferSize = AudioRecord.getMinBufferSize(
            encoder.sampleRate, channelConfig, AudioFormat.ENCODING_PCM_16BIT
        )
        check(minBufferSize > 0) { "Unsupported audio format: ${encoder.sampleRate} Hz" }
        val bufferSize = minBufferSize * 2
        val audioRecord = AudioRecord(
            MediaRecorder.AudioSource.MIC,
            encoder.sampleRate,
            channelConfig,
            AudioFormat.ENCODING_PCM_16BIT,
            bufferSize
        )
        val echoCanceler = if (mic.enableEchoCanceler && AcousticEchoCanceler.isAvailable()) {
            AcousticEchoCanceler.create(audioRecord.audioSessionId)?.apply { enabled = true }
        } else {
            null
        }
        val bytesPerSecond = encoder.sampleRate * encoder.channelCount * BYTES_PER_SAMPLE
        val buffer = ByteBuffer.allocateDirect(bufferSize)
        var writtenBytes = 0L
        try {
            check(audioRecord.state == AudioRecord.STATE_INITIALIZED) { "AudioRecord is not initialized" }
            audioRecord.startRecording()
            while (!stopRequested) {
                buffer.clear()
                val read = audioRecord.read(buffer, bufferSize)
                if (read > 0) {
                    encoder.encodeAudio(buffer, read, writtenBytes * 1_000_000L / bytesPerSecond)
                    writtenBytes += read
                } else if (read < 0) {
                    throw IllegalStateException("AudioRecord read error $read")
                }
            }
            audioRecord.stop()
        } finally {
            echoCanceler?.release()
            audioRecord.release()
        }
        return writtenBytes * 1_000_000L / bytesPerSecond
    }

    companion object {
        private const val TAG = "EncoderThreadAudio"
        private const val BYTES_PER_SAMPLE = 2

        fun startThread(
            encoder: AudioEncoderThread.Encoder,
            listener: AudioEncoderThread.EncoderListener,
            sourceParams: List<AudioEncodeSourceParams>
        ): AudioEncoderThread {
            val mic = sourceParams.firstOrNull { it.isMicUsed() } as? AudioEncodeSourceParams.Mic
            return EncoderHandlerThreadAudio(encoder, listener, mic).apply { start() }
        }
    }
}
