/*
 * Wraps one ExoPlayer for track playback and reports the playhead to a single listener every 100
 * ms while playing. The player's isPlaying callback starts and stops a self-reposting runnable on
 * the main looper, so updates begin and end with playback. Callers load a track with prepareTrack,
 * then play, pause or reset it, and end with release.
 */
package com.fenriro.sdk.veui.di

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import androidx.media3.common.MediaItem
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import com.fenriro.sdk.core.data.AudioPlayer

/**
 * The [AudioPlayer] of the audio browser and the track cut: one ExoPlayer on the main thread,
 * reporting its position every [POSITION_UPDATE_MS] while it plays.
 */
internal class AudioPlayerImpl(context: Context) : AudioPlayer {

    private val exoPlayer = ExoPlayer.Builder(context).build()
    private val handler = Handler(Looper.getMainLooper())
    private var positionListener: ((Long) -> Unit)? = null

    /**
     * Reports the position, then reposts itself only while the player is still playing, so the
     * loop also stops on its own.
     */
    private val positionUpdate = object : Runnable {
        override fun run() {
            positionListener?.invoke(exoPlayer.currentPosition)
            if (exoPlayer.isPlaying) handler.postDelayed(this, POSITION_UPDATE_MS)
        }
    }

    init {
        exoPlayer.addListener(object : Player.Listener {
            override fun onIsPlayingChanged(isPlaying: Boolean) {
                // Removing first keeps a state change from ever leaving two loops running. When
                // playing turns false nothing is reposted, and no final position is reported.
                handler.removeCallbacks(positionUpdate)
                if (isPlaying) handler.post(positionUpdate)
            }
        })
    }

    override val isPlaying: Boolean
        get() = exoPlayer.isPlaying

    override fun prepareTrack(uri: Uri) {
        exoPlayer.setMediaItem(MediaItem.fromUri(uri))
        exoPlayer.prepare()
    }

    override fun play(looping: Boolean, positionMs: Long) {
        // With a single media item, REPEAT_MODE_ALL restarts that item when it ends.
        exoPlayer.repeatMode = if (looping) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF
        exoPlayer.seekTo(positionMs)
        exoPlayer.play()
    }

    override fun pause() {
        exoPlayer.pause()
    }

    override fun reset() {
        exoPlayer.stop()
        exoPlayer.clearMediaItems()
    }

    override fun release() {
        handler.removeCallbacks(positionUpdate)
        exoPlayer.release()
    }

    override fun setPositionUpdateListener(listener: (Long) -> Unit) {
        positionListener = listener
    }

    private companion object {
        const val POSITION_UPDATE_MS = 100L
    }
}
