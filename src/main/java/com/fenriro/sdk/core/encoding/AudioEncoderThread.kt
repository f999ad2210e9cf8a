package com.fenriro.sdk.core.encoding

import java.nio.ByteBuffer

/**
 * A running thread that feeds 16-bit PCM audio to an audio [Encoder].
 */
interface AudioEncoderThread {

    /**
     * Asks the thread to stop; the encoder then gets the end of the stream.
     */
    fun stopAudio()

    /**
     * Blocks until the thread has ended.
     */
    fun waitForFinish()

    /**
     * The audio encoder the thread writes to.
     */
    interface Encoder {
        val sampleRate: Int
        val channelCount: Int

        /**
         * Encodes [size] bytes of PCM from [buffer], presented at [presentationTimeUs].
         */
        fun encodeAudio(buffer: ByteBuffer, size: Int, presentationTimeUs: Long)

        fun signalEndOfAudioStream(presentationTimeUs: Long)
    }

    interface EncoderListener {
        fun onAudioEncodingFinished()
        fun onAudioEncodingFailed(e: Exception)
    }
}

/**
 * Starts the audio thread of an encoding session.
 */
fun interface AudioEncoderThreadFactory {
    fun startAndGet(
        encoder: AudioEncoderThread.Encoder,
        listener: AudioEncoderThread.EncoderListener
    ): AudioEncoderThread
}
