/*
 * Builds a 44-byte little-endian RIFF header from the channel count and sample rate, then writes
 * that header and the raw PCM bytes to the file.
 */
package com.fenriro.sdk.ve.media

import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Writes 16 bit PCM samples as a WAV file.
 */
object WavWriter {

    private const val HEADER_SIZE = 44
    private const val BITS_PER_SAMPLE = 16

    /**
     * pcm holds interleaved little-endian 16 bit samples of all channels.
     */
    @JvmStatic
    fun makeWav(file: File, pcm: ByteArray, channels: Int, sampleRate: Int) {
        // Bytes per second of audio; for example, 44100 Hz stereo gives 44100 * 2 * 16 / 8 =
        // 176400.
        val byteRate = sampleRate * channels * BITS_PER_SAMPLE / 8
        val header = ByteBuffer.allocate(HEADER_SIZE).order(ByteOrder.LITTLE_ENDIAN).apply {
            put("RIFF".toByteArray(Charsets.US_ASCII))
            // The RIFF size counts everything after this field: the 36 remaining header bytes plus
            // the sample data.
            putInt(HEADER_SIZE - 8 + pcm.size)
            put("WAVE".toByteArray(Charsets.US_ASCII))
            put("fmt ".toByteArray(Charsets.US_ASCII))
            putInt(16)
            putShort(1) // PCM
            putShort(channels.toShort())
            putInt(sampleRate)
            putInt(byteRate)
            // Block align is the byte count of one frame across all channels; 16 bit stereo gives
            // 4.
            putShort((channels * BITS_PER_SAMPLE / 8).toShort())
            putShort(BITS_PER_SAMPLE.toShort())
            put("data".toByteArray(Charsets.US_ASCII))
            // The data chunk size is the PCM byte count, so pcm is written unchanged right after
            // the header.
            putInt(pcm.size)
        }
        file.outputStream().use {
            it.write(header.array())
            it.write(pcm)
        }
    }
}
