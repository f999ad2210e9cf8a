package com.fenriro.sdk.ve.media

import android.view.Surface
import java.nio.ByteBuffer

/**
 * Where a VideoDecoder puts its frames.
 */
sealed class DecoderOutputConfig

/**
 * Frames are rendered to the surface, e.g. of a SurfaceTexture.
 */
class DecoderOutputSurface(val surface: Surface) : DecoderOutputConfig()

/**
 * Frames are handed to the callback as I420 planes (Y, then U, then V, each row packed).
 */
class DecoderOutputBuffer(val callback: Callback) : DecoderOutputConfig() {

    fun interface Callback {
        /**
         * The buffer is only valid during the call.
         */
        fun onFrameDecoded(frame: ByteBuffer, width: Int, height: Int, timeUs: Long)
    }
}
