package com.fenriro.sdk.ve.media

import android.content.Context
import android.net.Uri
import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer

/**
 * Decodes a whole audio track into memory.
 */
object AudioDecodeWork {

    enum class Mode {
        /** Keeps the sample rate and channels of the source. */
        AS_IS
    }

    /**
     * 16 bit PCM samples, interleaved little-endian.
     */
    class DecodedAudio(val byteBuffer: ByteBuffer, val channels: Int, val sampleRate: Int)

    /**
     * Null when the media cannot be decoded.
     */
    @JvmStatic
    fun decode(context: Context, uri: Uri, mode: Mode): DecodedAudio? = runCatching {
        val decoder = AudioDecoder(context, uri, if (mode == Mode.AS_IS) null else AudioDecoder.Format.DEFAULT)
        try {
            val out = ByteArrayOutputStream()
            while (true) {
                val chunk = decoder.read() ?: break
                out.write(chunk.data)
            }
            DecodedAudio(ByteBuffer.wrap(out.toByteArray()), decoder.channelCount, decoder.sampleRate)
        } finally {
            decoder.release()
        }
    }.getOrNull()
}
