package com.fenriro.sdk.playback.internal.exoplayer

import android.os.ParcelUuid
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Plays one music track along the video timeline; positions are ms on the timeline.
 */
internal interface MusicEffectPlayer {

    val trackId: ParcelUuid

    fun setSpeed(speed: Float)

    fun seekTo(positionMs: Long)

    /**
     * The video starts playing at [videoPositionMs].
     */
    fun start(videoPositionMs: Long)

    fun stop()

    /**
     * Back to the start of the track, paused.
     */
    fun restart()

    fun release()

    /**
     * Replaces the track.
     */
    fun putMusicEffect(effect: MusicEffect)

    /**
     * Takes the new volume and fades of the same track.
     */
    fun updateMusicEffect(effect: MusicEffect)

    /**
     * The video is at [positionMs]: the music starts or stops when its span is reached or left.
     */
    fun updatePlayerPosition(positionMs: Int)
}
