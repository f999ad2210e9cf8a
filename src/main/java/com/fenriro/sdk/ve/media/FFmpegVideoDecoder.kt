package com.fenriro.sdk.ve.media

import android.content.Context
import android.media.Image
import android.net.Uri
import java.nio.ByteBuffer

/**
 * Decoder with buffer output, for media the surface decoder cannot take. The FFmpeg library is not
 * part of this build, so the platform codec decodes and the frames are handed over as I420.
 * threadCount is the number of decoding threads FFmpeg would use.
 */
class FFmpegVideoDecoder(
    context: Context,
    sourceUri: Uri,
    threadCount: Int,
    private val callback: DecoderOutputBuffer.Callback,
    formatListener: VideoDecoder.FormatListener
) : AndroidMovieDecoder(context, sourceUri, null, formatListener) {

    private var frame: ByteBuffer = ByteBuffer.allocateDirect(0)

    override fun onImageDecoded(image: Image, timeUs: Long) {
        val width = image.width
        val height = image.height
        val size = width * height * 3 / 2
        if (frame.capacity() < size) frame = ByteBuffer.allocateDirect(size)
        frame.clear()
        image.planes.forEachIndexed { index, plane ->
            val planeWidth = if (index == 0) width else width / 2
            val planeHeight = if (index == 0) height else height / 2
            val buffer = plane.buffer
            for (row in 0 until planeHeight) {
                for (column in 0 until planeWidth) {
                    frame.put(buffer.get(row * plane.rowStride + column * plane.pixelStride))
                }
            }
        }
        frame.flip()
        callback.onFrameDecoded(frame, width, height, timeUs)
    }
}
