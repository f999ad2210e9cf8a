package com.fenriro.sdk.gallery.domain

import android.net.Uri
import android.view.SurfaceHolder

/**
 * Plays one video of the gallery preview on a surface.
 */
interface PreviewVideoPlayer {
    fun prepare(surfaceHolder: SurfaceHolder, uri: Uri, onFirstFrameReceived: () -> Unit)
    fun play()
    fun pause()
    fun release()
}
