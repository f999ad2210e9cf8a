// Stand-in for the FFmpeg audio processor, whose library no registry serves: it runs an FFmpeg
// audio filter graph over a 16-bit PCM WAV file through Equalizer and writes the result as WAV.
package com.fenriro.sdk.ve.processing

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.ve.media.WavWriter
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * Processes audio with FFmpeg filters; the FFmpeg library is not part of this build.
 */
class FFmpegAudioProcessor(private val context: Context) {

    /**
     * Writes [dest] as the WAV at [source] run through [filterGraph]. False when the source is no
     * 16-bit PCM WAV (this stand-in reads no other format).
     */
    fun applyFilterGraph(source: Uri, filterGraph: String, dest: File): Boolean {
        val bytes = context.contentResolver.openInputStream(source)?.use { it.readBytes() } ?: return false
        val wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        if (bytes.size < 12 || String(bytes, 0, 4, Charsets.US_ASCII) != "RIFF") return false
        var channels = 0
        var sampleRate = 0
        var position = 12
        while (position + 8 <= bytes.size) {
            val id = String(bytes, position, 4, Charsets.US_ASCII)
            val size = wav.getInt(position + 4)
            if (id == "fmt ") {
                if (wav.getShort(position + 8).toInt() != 1 || wav.getShort(position + 22).toInt() != 16) return false
                channels = wav.getShort(position + 10).toInt()
                sampleRate = wav.getInt(position + 12)
            } else if (id == "data" && channels > 0) {
                val count = minOf(size, bytes.size - position - 8) / 2
                val samples = FloatArray(count) { wav.getShort(position + 8 + 2 * it) / 32768f }
                val result = Equalizer.builder().process(samples, channels, sampleRate, filterGraph)
                val pcm = ByteBuffer.allocate(result.size * 2).order(ByteOrder.LITTLE_ENDIAN)
                result.forEach { pcm.putShort((it.coerceIn(-1f, 1f) * 32767).toInt().toShort()) }
                dest.parentFile?.mkdirs()
                WavWriter.makeWav(dest, pcm.array(), channels, sampleRate)
                return true
            }
            position += 8 + size + (size and 1)
        }
        return false
    }
}
