package com.fenriro.sdk.ve.media

/**
 * Decodes the video track of a media frame by frame into the output it was made for.
 */
interface VideoDecoder {

    /**
     * Told the frame size and the rotation (degrees) the track asks for, before the first frame and
     * whenever they change.
     */
    fun interface FormatListener {
        fun onFormatChanged(width: Int, height: Int, rotation: Int)
    }

    /**
     * Decodes the next frame into the output; gives its time in microseconds, or -1 when the track
     * has no more frames.
     */
    fun decodeFrame(): Long

    /**
     * Decoding goes on from the sync frame at or before positionUs.
     */
    fun seekTo(positionUs: Long)

    fun release()
}
