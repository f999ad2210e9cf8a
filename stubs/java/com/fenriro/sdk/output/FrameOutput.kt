// Stand-in for the native engine's Java API, which cannot be had: plain behaviour, no native code.
// Kotlin, not Java: it builds a FramePixelBuffer (see frame/FramePixelBuffer.kt).
package com.fenriro.sdk.output

import android.graphics.Bitmap
import com.fenriro.sdk.frame.FramePixelBuffer
import com.fenriro.sdk.frame.FramePixelBufferFormat
import java.nio.ByteBuffer

/**
 * Hands each rendered frame to the callback as BPC8_RGBA pixels, until closed.
 */
class FrameOutput(private val callback: Callback) : IOutput {

    fun interface Callback {
        fun onFrame(output: IOutput, framePixelBuffer: FramePixelBuffer)
    }

    @Volatile
    private var closed = false

    override fun onFrame(frame: Bitmap) {
        if (closed) return
        val argb = if (frame.config == Bitmap.Config.ARGB_8888) frame else frame.copy(Bitmap.Config.ARGB_8888, false)
        // ARGB_8888 pixels are copied out in R, G, B, A byte order.
        val buffer = ByteBuffer.allocateDirect(argb.width * argb.height * 4)
        argb.copyPixelsToBuffer(buffer)
        buffer.rewind()
        callback.onFrame(this, FramePixelBuffer(buffer, FramePixelBufferFormat.BPC8_RGBA, argb.width, argb.height))
    }

    fun close() {
        closed = true
    }
}
