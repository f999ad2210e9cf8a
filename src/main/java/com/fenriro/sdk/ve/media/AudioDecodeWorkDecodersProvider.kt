package com.fenriro.sdk.ve.media

import android.media.MediaCodec
import android.media.MediaFormat

/**
 * Makes the codec that decodes an audio track of the given format.
 */
fun interface AudioDecodeWorkDecodersProvider {

    fun provideDecoder(format: MediaFormat): MediaCodec

    companion object {
        /**
         * The platform decoder for the track's mime type.
         */
        @JvmField
        val DEFAULT = AudioDecodeWorkDecodersProvider { format ->
            MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME) ?: error("No mime type"))
        }
    }
}
