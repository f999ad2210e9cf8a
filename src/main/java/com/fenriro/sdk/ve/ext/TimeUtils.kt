package com.fenriro.sdk.ve.ext

import android.media.AudioFormat
import java.util.concurrent.TimeUnit

object TimeUtils {

    /**
     * How long ms of normal time lasts when played at speed. Example: 1 ms at speed 2 gives
     * 500000 ns.
     */
    @JvmStatic
    fun milli2nanoWithSpeed(ms: Long, speed: Float): Long =
        (TimeUnit.MILLISECONDS.toNanos(ms) / speed).toLong()

    /**
     * Bytes of one sample of one channel for an AudioFormat encoding; unknown encodings count as
     * 16 bit.
     */
    @JvmStatic
    fun getBytesPerSample(encoding: Int): Int = when (encoding) {
        AudioFormat.ENCODING_PCM_8BIT -> 1
        AudioFormat.ENCODING_PCM_24BIT_PACKED -> 3
        AudioFormat.ENCODING_PCM_32BIT, AudioFormat.ENCODING_PCM_FLOAT -> 4
        else -> 2
    }
}
