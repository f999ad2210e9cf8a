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
 * A running source of the picture-in-picture video frames.
 */
interface PictureInPictureSource

/**
 * Creates the picture-in-picture video source, sharing the given GL context.
 */
interface PictureInPictureProvider {
    fun providePictureInPictureVideoSource(context: Context, egl: EglCore): PictureInPictureSource
}
