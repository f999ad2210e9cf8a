/*
 * Builds a WAV file that plays decoded audio a fractional number of times by repeating its raw
 * bytes, then writes the result to dest.
 */
package com.fenriro.sdk.veui.domain

import android.content.Context
import android.net.Uri

import com.fenriro.sdk.ve.media.AudioDecodeWork
import com.fenriro.sdk.ve.media.WavWriter

import java.io.File

import kotlin.math.roundToInt

class WavRepeatedAudioMaker(
    private val context: Context
) : RepeatedAudioMaker {
    override fun make(source: File, dest: File, loopCount: Double): File? {

        // A count of one or less returns the source itself and leaves dest unwritten.
        if (loopCount <= 1) return source

        val uri = Uri.fromFile(source)
        val decoded = AudioDecodeWork.decode(context, uri, AudioDecodeWork.Mode.AS_IS) ?: return null

        val buffer = decoded.byteBuffer

        val srcArray = ByteArray(buffer.limit())
        buffer[srcArray]

        val frameSize = decoded.channels * 2
        // The output length is rounded down to whole frames of two bytes per channel, so 1000
        // stereo bytes at 2.5 loops gives 2500.
        val unknown = (srcArray.size * loopCount).roundToInt() / frameSize * frameSize
        val out = ByteArray(unknown)
        val srcSize = srcArray.size
        var partSize = srcSize
        var outOffset = 0

        // Repeat the whole source while it fits, then append the remaining tail
        do {
            srcArray.copyInto(out, outOffset, 0, partSize)
            outOffset += partSize

            val nextSize = unknown - outOffset
            // Whole copies continue while they fit, then the remainder is copied: 1000 source
            // bytes into 2500 copy as 1000, 1000, then 500.
            partSize = srcSize.takeIf { it <= nextSize }
                ?: unknown % srcSize
        } while (outOffset < out.size)

        WavWriter.makeWav(dest, out, decoded.channels, decoded.sampleRate)

        return dest
    }
}
