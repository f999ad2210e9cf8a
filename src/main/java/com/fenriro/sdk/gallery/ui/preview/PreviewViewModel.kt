/*
 * Gives the preview screen one place to drive video playback and close itself, handing each call
 * straight to the injected video player or preview handler and keeping no state of its own.
 */
package com.fenriro.sdk.gallery.ui.preview

import android.net.Uri
import android.view.SurfaceHolder
import androidx.lifecycle.ViewModel
import com.fenriro.sdk.gallery.domain.PreviewVideoPlayer

class PreviewViewModel(
    private val videoPlayer: PreviewVideoPlayer,
    private val previewHandler: PreviewHandler
) : ViewModel() {

    fun prepareVideo(
        surfaceHolder: SurfaceHolder,
        uri: Uri,
        onFirstFrameReceived: () -> Unit
    ) {
        // The first-frame callback goes to the player unchanged, so when it runs is up to
        // PreviewVideoPlayer.
        videoPlayer.prepare(surfaceHolder, uri, onFirstFrameReceived)
    }

    fun playVideo() {
        videoPlayer.play()
    }

    fun pauseVideo() {
        videoPlayer.pause()
    }

    fun releaseVideo() {
        videoPlayer.release()
    }

    /**
     * Finish preview screen.
     */
    fun finishPreview() {
        previewHandler.finishPreview()
    }
}
