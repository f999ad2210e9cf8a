package com.fenriro.sdk.playback

import android.util.Size
import android.view.SurfaceHolder
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

/**
 * Plays a list of video ranges one after another with their sound, music and effects on a
 * surface. Positions are in ms on the whole timeline of the ranges.
 */
interface VideoPlayer {

    /**
     * Called on the player's threads, not on the main thread.
     */
    interface Callback {
        fun onPlayStateChanged(state: PlayerState) {}

        fun onVideoPositionChanged(positionMs: Int) {}

        fun onVideoPlaybackError(error: PlaybackError) {}

        /**
         * Where the picture is drawn on the surface.
         */
        fun onViewportChanged(viewport: GlViewport) {}

        /**
         * Start and end of every range in its source as it is played, in ms.
         */
        fun onRangeDurationsMsUpdated(durationsMs: List<LongRange>) {}
    }

    /**
     * Told the AR masks among the effects whenever the effects change.
     */
    fun interface MaskEffectsListener {
        fun onMaskEffectsChanged(masks: List<VisualTimedEffect>)
    }

    /**
     * True once [prepare] has set the player up.
     */
    val isPrepared: Boolean

    /**
     * Sets the player up to draw pictures of [size], the size effects are drawn at.
     */
    fun prepare(size: Size)

    fun setVideoSize(size: Size)

    fun setSurfaceHolder(holder: SurfaceHolder)

    /**
     * Stops drawing to [holder] if it is the current one.
     */
    fun clearSurfaceHolder(holder: SurfaceHolder)

    fun setCallback(callback: Callback?)

    fun setMaskEffectsListener(listener: MaskEffectsListener?)

    /**
     * Replaces the ranges and shows the picture at [seekPositionMs].
     */
    fun setVideoRanges(videoRanges: List<VideoRecordRange>, seekPositionMs: Int = 0)

    fun setEffects(effects: Effects)

    fun setMusicEffects(musicEffects: List<MusicEffect>)

    fun updateMusicEffect(musicEffect: MusicEffect)

    /**
     * Volume of the sound of the videos, 0 to 1.
     */
    fun setVolume(volume: Float)

    /**
     * With [repeat] the player starts over after the last range instead of finishing.
     */
    fun play(repeat: Boolean)

    fun pause()

    fun seekTo(positionMs: Int, fromUser: Boolean)

    /**
     * Frees the player; with [wait] the call returns once everything is released.
     */
    fun release(wait: Boolean)
}
