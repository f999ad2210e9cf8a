package com.fenriro.sdk.playback.internal

import android.util.Size
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Plays video ranges with their sound and music; frames and sound go to the listeners given to
 * [init], which must be called first. Times in a [TimeBundle] are ms from the start of the window's
 * range.
 */
internal interface PlayerWrapper {

    interface Listener {
        fun onStateChanged(state: PlayerState)

        fun onError(error: PlaybackError)
    }

    fun init(videoListener: PlayerVideoFrameListener, audioListener: PlayerAudioFrameListener?)

    fun setListener(listener: Listener)

    fun setDrawSize(size: Size)

    /**
     * Returns the start and end (ms in its source) of each range as it is played.
     */
    fun putVideoRanges(videoRanges: List<VideoRecordRange>, seekPosition: TimeBundle?): List<LongRange>

    fun setMusicEffects(effects: List<MusicEffect>)

    fun updateMusicEffect(effect: MusicEffect)

    fun setVideoVolume(volumeVideo: Float)

    fun setSpeed(speedEffects: Iterable<SpeedTimedEffect>)

    fun setSpeedEnabled(enabled: Boolean)

    fun isPlaying(): Boolean

    fun isEnded(): Boolean

    fun getCurrentTimeBundle(): TimeBundle

    fun getCurrentVideoRecordRange(): VideoRecordRange?

    fun play(isRepeat: Boolean)

    fun pause()

    fun rewind()

    fun seekTo(timeBundle: TimeBundle, fromUser: Boolean)

    /**
     * [onReleased] runs once the video side has freed everything.
     */
    fun release(onReleased: () -> Unit)
}

internal fun interface PlayerWrapperFactory {
    fun providePlayerWrapper(): PlayerWrapper
}
