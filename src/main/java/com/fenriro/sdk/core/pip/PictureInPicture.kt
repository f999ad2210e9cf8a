package com.fenriro.sdk.core.pip

import android.content.Context
import android.net.Uri
import com.fenriro.sdk.core.gl.EglCore

/**
 * The video played beside the camera in picture-in-picture recording; [Uri.EMPTY] for none.
 */
data class PictureInPictureSourceParams(val video: Uri) {
    companion object {
        @JvmField
        val EMPTY = PictureInPictureSourceParams(Uri.EMPTY)
    }
}

/**
 * A running source of the picture-in-picture video frames, driven from any thread.
 */
interface PictureInPictureSource {
    var frameListener: PictureInPictureFrameListener?

    /**
     * Plays the whole [video] of [durationMs], over and over; [mimeType] tells a picture apart.
     */
    fun setVideo(video: Uri, mimeType: String, durationMs: Long)

    fun play()

    fun pause()

    fun seekTo(positionMs: Int)

    fun release()
}

/**
 * Gets each frame of the picture-in-picture video on the source's thread: its texture in the
 * source's GL context, its size and its time in the video.
 */
fun interface PictureInPictureFrameListener {
    fun onFrame(textureId: Int, width: Int, height: Int, positionMs: Int)
}

/**
 * Creates the picture-in-picture video source, sharing the given GL context.
 */
interface PictureInPictureProvider {
    fun providePictureInPictureVideoSource(context: Context, egl: EglCore): PictureInPictureSource
}
