/*
 * Previews a video URI on a SurfaceHolder using one ExoPlayer built when the object is
 * constructed. The caller runs prepare first, then play and pause, and finally release, after
 * which the player cannot be used again.
 */
package com.fenriro.sdk.gallery.domain

import android.content.Context
import android.net.Uri
import android.view.SurfaceHolder
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer

class ExoPreviewVideoPlayer(context: Context) : PreviewVideoPlayer {

    private val exoPlayer = ExoPlayer.Builder(context)
        .build()

    override fun prepare(
        surfaceHolder: SurfaceHolder,
        uri: Uri,
        onFirstFrameReceived: () -> Unit
    ) {
        exoPlayer.apply {
            // Lets the caller react once the surface actually shows the video.
            addListener(object : Player.Listener {
                override fun onRenderedFirstFrame() {
                    onFirstFrameReceived.invoke()
                }
            })
            setVideoSurfaceHolder(surfaceHolder)
            prepare()
            MediaItem.Builder()
                .setUri(uri)
                .build()
                .also { mediaItem -> setMediaItem(mediaItem) }
        }
    }

    override fun play() {
        exoPlayer.apply {
            // Seeking to zero makes each play start at the beginning instead of where pause left
            // off, and REPEAT_MODE_ALL loops it.
            seekTo(0)
            repeatMode = Player.REPEAT_MODE_ALL
            play()
        }
    }

    override fun pause() {
        exoPlayer.pause()
    }

    override fun release() {
        exoPlayer.apply {
            // Stops playback before freeing the player's resources.
            stop()
            release()
        }
    }
}
