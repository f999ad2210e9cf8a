package com.fenriro.sdk.core.media

import com.fenriro.sdk.core.domain.Rational
import java.nio.ByteBuffer

/**
 * PCM samples starting at [timestampSec]. [release] hands the buffer back to whoever provided it.
 */
interface AudioSamplesHolder : ReleasableObject {

    val timestampSec: Rational

    val buffer: ByteBuffer

    /**
     * A holder with other samples and timestamp that releases the same way as this one.
     */
    fun createCopy(timestampSec: Rational, buffer: ByteBuffer): AudioSamplesHolder
}

/**
 * Samples whose buffer needs no release.
 */
class SimpleAudioSamplesHolder(
    override val timestampSec: Rational,
    override val buffer: ByteBuffer
) : AudioSamplesHolder {

    override fun createCopy(timestampSec: Rational, buffer: ByteBuffer): AudioSamplesHolder =
        SimpleAudioSamplesHolder(timestampSec, buffer)

    override fun release() {}
}
