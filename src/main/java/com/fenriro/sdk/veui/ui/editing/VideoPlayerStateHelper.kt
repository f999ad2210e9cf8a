/*
 * Wraps one VideoPlayer from the provider and exposes its state to the editing UI. prepare gets or
 * reuses the instance and attaches the surface, volume, callback and aspect size. The callback
 * stores each position, runs onPositionChangedInBackground, then hands the position to a
 * main-looper handler, which enforces the playback range and publishes it to positionFlow.
 * playingData follows play and pause requests and playback end. release returns the instance and
 * drops it, so prepare must run again before playback.
 */
package com.fenriro.sdk.veui.ui.editing

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.util.Range
import android.util.Size
import android.view.SurfaceHolder
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.playback.VideoPlayerProvider
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.aspect.AspectSettings
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.veui.ext.printDebugPretty
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * A helper class used to interact with videoPlayer provided by specified [VideoPlayerProvider].
 * */
internal class VideoPlayerStateHelper(
    private val videoPlayerProvider: VideoPlayerProvider,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val mediaSizeResolver: MediaSizeResolver,
) {

    /**
     * Runs on the player's callback thread with each position, before the hop to the main looper.
     */
    var onPositionChangedInBackground: (Int) -> Unit = {}

    private var videoPlayer: VideoPlayer? = null
    /**
     * Last position reported by the player; play compares it with the range end to decide whether
     * to rewind.
     */
    private var playerPositionMs = 0

    /**
     * Set by playRange and cleared by resetRange; while set, the position handler reacts to any
     * position outside it.
     */
    private var playbackRange: Range<Int>? = null
    /**
     * Passed as shouldPlay when the range is left. For example, with Range(1000, 4880) and
     * position 4900, true seeks back to 1000 and plays, while false pauses.
     */
    private var repeatPlaybackRange: Boolean = false

    // Delivers player positions on the main thread and enforces the playback range limit
    private val positionHandler = Handler(Looper.getMainLooper()) { msg ->
        val positionMs = msg.arg1.toLong()
        playbackRange?.run {
            // android.util.Range.contains includes both bounds, so a position equal to the upper
            // bound does not trigger the limit.
            if (!contains(positionMs.toInt())) {
                SdkLogger.debug(TAG, "Playback limit! Pause")
                play(repeatPlaybackRange)
            }
        }
        // Emitted even after the limit has fired; a StateFlow skips a value equal to the current
        // one.
        _positionFlow.tryEmit(positionMs)
        true
    }

    private val _positionFlow = MutableStateFlow(0L)
    val positionFlow: StateFlow<Long>
        get() = _positionFlow

    private val _playingData = MutableLiveData(false)
    val playingData: LiveData<Boolean>
        get() = _playingData

    /**
     * Has no initial value, so observers see nothing until the first viewport change.
     */
    private val _screenViewportData = MutableLiveData<PlayerViewPortParams>()
    val screenViewportData: LiveData<PlayerViewPortParams>
        get() = _screenViewportData

    private val playerCallback = object : VideoPlayer.Callback {
        override fun onPlayStateChanged(state: PlayerState) {
            super.onPlayStateChanged(state)
            // Only FINISHED is handled; other states leave playingData unchanged.
            if (state == PlayerState.FINISHED) {
                SdkLogger.debug(TAG, "Video playback finished")
                _playingData.postValue(false)
            }
        }

        override fun onVideoPositionChanged(positionMs: Int) {
            playerPositionMs = positionMs
            onPositionChangedInBackground(positionMs)

            // Drops positions not yet delivered, so the main thread handles only the newest one;
            // the position travels in arg1.
            positionHandler.removeCallbacksAndMessages(null)
            positionHandler.sendMessage(Message.obtain(positionHandler, 0, positionMs, 0))
        }

        override fun onVideoPlaybackError(error: PlaybackError) {
            SdkLogger.warning(TAG, "Playback error: $error")
        }

        override fun onViewportChanged(viewport: GlViewport) {
            // Pairs the viewport with the last position delivered on the main thread, which can
            // lag playerPositionMs.
            _screenViewportData.postValue(PlayerViewPortParams(viewport, _positionFlow.value))
        }
    }

    fun setEffects(effects: Effects) {
        SdkLogger.debug(TAG, "setEffects = ${effects.printDebugPretty()}")
        // Needs a prepared player, unlike the music methods below, which only need a non-null one.
        proceedIfPrepared { it.setEffects(effects) }
    }

    fun setMusicEffects(musicEffects: List<MusicEffect>) {
        SdkLogger.debug(TAG, "setMusicEffects, count = ${musicEffects.size}")
        videoPlayer?.setMusicEffects(musicEffects)
    }

    fun updateMusicEffect(musicEffect: MusicEffect) {
        SdkLogger.debug(TAG, "updateMusicEffect = $musicEffect")
        videoPlayer?.updateMusicEffect(musicEffect)
    }

    fun prepare(surfaceHolder: SurfaceHolder, aspectSettings: AspectSettings?) {
        // A new instance is always created at the 9:16 render size; the requested aspect ratio is
        // applied afterwards through setVideoSize.
        val player = videoPlayer ?: videoPlayerProvider.getInstance(provideRenderSize()).also { videoPlayer = it }
        if (player.isPrepared) {
            SdkLogger.debug(TAG, "Player prepared")
            player.setSurfaceHolder(surfaceHolder)
            player.setCallback(playerCallback)
            player.setVolume(1.0F)
            if (aspectSettings != null) {
                applyAspectSettings(aspectSettings)
            }
        } else {
            // The instance stays stored without a surface or callback, so later calls routed
            // through proceedIfPrepared are refused.
            SdkLogger.warning(TAG, "Cannot prepare state: Player is not prepared")
        }
    }

    fun applyAspectSettings(settings: AspectSettings) {
        SdkLogger.debug(TAG, "Apply settings = $settings")
        // Pauses before resizing, but playingData is not updated here.
        videoPlayer?.pause()
        val optimalSize = mediaResolutionProvider.provideOptimalTrimmerVideoSize()
        val newSize = mediaSizeResolver.resolveSize(optimalSize, settings.aspectRatio)
        videoPlayer?.setVideoSize(newSize)
    }

    fun setSurface(surfaceHolder: SurfaceHolder) {
        proceedIfPrepared { it.setSurfaceHolder(surfaceHolder) }
    }

    fun setVideoVolume(value: Float) {
        SdkLogger.debug(TAG, "setVideoVolume = $value")
        proceedIfPrepared { it.setVolume(value) }
    }

    fun setVideoRanges(newRanges: List<VideoRecordRange>, seekPositionMs: Int) {
        SdkLogger.debug(TAG, "setVideoRanges count = ${newRanges.size}, seekPositionMs = $seekPositionMs")
        proceedIfPrepared { it.setVideoRanges(newRanges, seekPositionMs) }
    }

    fun play(shouldPlay: Boolean, repeat: Boolean = false) {
        // Range captured before the block runs.
        val onRangeEnd = playbackRange
        proceedIfPrepared {
            if (shouldPlay) {
                // Rewinds only at or past the upper bound. For example, with Range(1000, 4880) and
                // position 5000, the player seeks to 1000 first.
                if (onRangeEnd != null && playerPositionMs >= onRangeEnd.upper) {
                    videoPlayer?.seekTo(onRangeEnd.lower, true)
                }
                videoPlayer?.play(repeat)
            } else {
                it.pause()
            }

            // Posted only when the player is prepared; otherwise proceedIfPrepared posts false.
            _playingData.postValue(shouldPlay)
        }
    }

    fun playRange(fromMs: Long, toMs: Long, repeat: Boolean = false) {
        // The end is moved 120 ms earlier so the limit fires before the last frames play. For
        // example, 1000..5000 gives Range(1000, 4880). A span shorter than 120 ms keeps the upper
        // bound at the lower bound.
        playbackRange = Range(fromMs.toInt(), maxOf(fromMs.toInt(), toMs.toInt() - PLAYBACK_FRAMES_MS))
        this.repeatPlaybackRange = repeat
        SdkLogger.debug(TAG, "playRange = $playbackRange, repeat = $repeatPlaybackRange")
        videoPlayer?.pause()
        videoPlayer?.seekTo(fromMs.toInt(), true)
        // Called without repeat, so the player itself does not loop; the handler uses
        // repeatPlaybackRange to react at the range end.
        play(true)
    }

    fun resetRange() {
        SdkLogger.debug(TAG, "resetRange")
        // Playback continues; positions are simply no longer checked against a range.
        playbackRange = null
    }

    fun release(holder: SurfaceHolder) {
        SdkLogger.debugInternal(TAG, "release: player = $videoPlayer")
        // The surface is cleared before the instance goes back to the provider, and the reference
        // is dropped so the next prepare fetches a fresh player.
        videoPlayer?.clearSurfaceHolder(holder)
        videoPlayer?.let(videoPlayerProvider::releaseInstance)
        videoPlayer = null
    }

    fun togglePlay(repeat: Boolean = false) {
        // A null value counts as not playing, so the toggle starts playback.
        play(_playingData.value != true, repeat)
    }

    fun setTimelinePosition(positionMs: Long, pauseVideo: Boolean) {
        // The seek needs only a non-null player, not a prepared one.
        seekToPosition(positionMs.toInt())
        if (pauseVideo) {
            play(false)
        }
    }

    fun seekToPosition(positionMs: Int) {
        videoPlayer?.seekTo(positionMs, true)
    }

    private fun provideRenderSize(): Size {
        val optimalSize = mediaResolutionProvider.provideOptimalTrimmerVideoSize()
        return mediaSizeResolver.resolveSize(
            optimalSize,
            EditorAspectSettings._9_16.aspectRatio
        )
    }

    /**
     * When the player is null or unprepared, the block is skipped, a warning is logged and
     * playingData is set to false.
     */
    private fun proceedIfPrepared(block: (VideoPlayer) -> Unit) {
        videoPlayer?.let {
            if (it.isPrepared) {
                block.invoke(it)
                return
            }
        }

        _playingData.postValue(false)
        SdkLogger.warning(TAG, "Cannot interact with player: not prepared!")
    }

    data class PlayerViewPortParams(val viewPort: GlViewport?, val playerPositionMs: Long)

    companion object {
        private const val TAG = "VEV2PlayerStateHelper"
        private const val PLAYBACK_FRAMES_MS = 120
    }
}
