/*
 * Runs a player for the picture-in-picture clip on its own HandlerThread. startAndGetHandler
 * starts the thread and returns a SourceHandler on its looper. Each PictureInPictureSource call
 * posts its work to that handler, so player calls run one at a time in the order they were posted.
 * The player is built on the first posted call, and release ends the thread once the player has
 * released.
 */
package com.fenriro.sdk.playback.pip

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import com.fenriro.sdk.core.domain.VideoSourceType
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.pip.PictureInPictureFrameListener
import com.fenriro.sdk.core.pip.PictureInPictureSource
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.PlayerWrapper
import com.fenriro.sdk.playback.internal.avplayer.AVPlayerFactory
import com.fenriro.sdk.playback.internal.avplayer.audio.AVPlayerAudioOutputType
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange

/**
 * Plays the picture-in-picture video, picture and sound, beside the camera. The player is driven
 * from this thread through the handler given by [startAndGetHandler]; frames go to
 * [SourceHandler.frameListener] on the player's video thread. [egl] is the camera's context the
 * source was asked for; the player's frames live in its own context.
 */
internal class AVPlayerPiPSource(
    private val context: Context,
    private val audioOutputType: AVPlayerAudioOutputType,
    private val egl: EglCore
) : HandlerThread("AVPlayerPiPSource") {

    /**
     * start() has to come first because looper is only ready once the thread runs, and a second
     * call fails since a Thread can be started only once.
     */
    fun startAndGetHandler(): Handler {
        start()
        return SourceHandler(looper)
    }

    inner class SourceHandler(looper: Looper) : Handler(looper), PictureInPictureSource {

        /**
         * Volatile because it is set from the caller's thread and read on the player's video
         * thread for every frame.
         */
        @Volatile
        override var frameListener: PictureInPictureFrameListener? = null

        /**
         * No lock is needed: player is touched only inside posted blocks, which all run on this
         * thread, so it is built and initialised there.
         */
        private val player: PlayerWrapper by lazy(LazyThreadSafetyMode.NONE) {
            AVPlayerFactory(context, audioOutputType).providePlayerWrapper().apply {
                init(object : PlayerVideoFrameListener {
                    override fun onBeginVideoFrameReceive() = Unit

                    // While frameListener is null, frames are dropped.
                    override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame) {
                        frameListener?.onFrame(frame.textureId, frame.width, frame.height, frame.positionMs)
                    }
                }, null)
            }
        }

        /**
         * The clip becomes a single PIP range over its whole duration at speed 1, placed at window
         * 0, time 0.
         */
        override fun setVideo(video: Uri, mimeType: String, durationMs: Long) {
            post {
                player.putVideoRanges(
                    listOf(VideoRecordRange(durationMs = durationMs, speed = 1F, sourceUri = video, mimeType = mimeType, type = VideoSourceType.PIP)),
                    TimeBundle(0, 0)
                )
            }
        }

        override fun play() {
            post { player.play(true) }
        }

        override fun pause() {
            post { player.pause() }
        }

        override fun seekTo(positionMs: Int) {
            post { player.seekTo(TimeBundle(0, positionMs), false) }
        }

        /**
         * quitSafely is the release callback, so the thread stops only after the player is done;
         * posts made after that are not run.
         */
        override fun release() {
            post { player.release { quitSafely() } }
        }
    }
}
