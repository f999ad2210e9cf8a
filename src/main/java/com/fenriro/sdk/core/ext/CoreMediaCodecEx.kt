package com.fenriro.sdk.core.ext

import android.media.MediaCodec
import android.media.MediaExtractor

/**
 * Feeds the extractor's next sample into a free input buffer of the codec, or end of stream when
 * the extractor has none left.
 *
 * @return true once end of stream has been queued.
 */
fun MediaCodec.queueNextSample(extractor: MediaExtractor, timeoutUs: Long): Boolean {
    val index = dequeueInputBuffer(timeoutUs)
    if (index < 0) return false
    val buffer = getInputBuffer(index) ?: return false
    val size = extractor.readSampleData(buffer, 0)
    if (size < 0) {
        queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
        return true
    }
    queueInputBuffer(index, 0, size, extractor.sampleTime, 0)
    extractor.advance()
    return false
}
