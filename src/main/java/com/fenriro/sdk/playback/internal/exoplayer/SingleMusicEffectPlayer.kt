/*
 * Plays one music effect's audio on an ExoPlayer in step with a video timeline. Construction and
 * putMusicEffect both go through initWithEffect, which loads the source and leaves it paused at
 * the effect's start in the source. The host calls start and stop to mark whether the video plays,
 * seekTo to reposition, and updatePlayerPosition on progress ticks, which begins playback once the
 * timeline reaches the effect and pauses it at its end. The flags isVideoPlaying and
 * isEffectPlayed gate updatePlayerPosition, and volume follows obtainVolume at the current
 * timeline position.
 */
package com.fenriro.sdk.playback.internal.exoplayer

import android.content.Context
import android.os.ParcelUuid
import androidx.media3.common.MediaItem
import androidx.media3.common.PlaybackParameters
import androidx.media3.common.Player
import androidx.media3.exoplayer.ExoPlayer
import androidx.media3.exoplayer.SeekParameters
import androidx.media3.exoplayer.source.ProgressiveMediaSource
import androidx.media3.extractor.DefaultExtractorsFactory
import androidx.media3.datasource.DefaultDataSource
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.effects.music.asTimelineRange
import com.fenriro.sdk.ve.effects.music.obtainVolume

internal class SingleMusicEffectPlayer(
    context: Context,
    musicEffect: MusicEffect
) : MusicEffectPlayer {

    override val trackId: ParcelUuid = musicEffect.uuid

    /**
     * One player serves every effect loaded through putMusicEffect, and only release() frees it.
     */
    private val player = ExoPlayer.Builder(context).build()

    private var musicEffect = musicEffect

    /**
     * Built on first use, from init. LazyThreadSafetyMode.NONE adds no locking. Constant-bitrate
     * seeking lets extractors seek in streams without a seek table by assuming a fixed bitrate.
     */
    private val extractorFactory by lazy(LazyThreadSafetyMode.NONE) {
        val dataSourceFactory = DefaultDataSource.Factory(context)
        val extractorsFactory = DefaultExtractorsFactory().apply {
            setConstantBitrateSeekingEnabled(true)
        }

        ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory)
    }

    private var isVideoPlaying = false

    /**
     * True once the effect has finished on the timeline, so updatePlayerPosition stops acting.
     * Cleared by restart, by start before or inside the effect, and by initWithEffect.
     */
    private var isEffectPlayed = false

    /**
     * Kept so that updateMusicEffect can recompute the volume without a new position.
     */
    private var lastTimelinePositionMs = 0L

    init {
        initWithEffect(musicEffect)
    }

    override fun setSpeed(speed: Float) {
        PlaybackParameters(speed).let {
            player.playbackParameters = it
        }
    }

    override fun seekTo(positionMs: Long) {
        lastTimelinePositionMs = positionMs
        val effectDurationOnTimeline = musicEffect.asTimelineRange

        // Seek to correct position in sound if new position is in music's timeline
        if (positionMs in effectDurationOnTimeline) {
            // Map the timeline position onto the source, taking playback speed into account
            val speedCoef = (positionMs - musicEffect.startOnTimelineMs).toDouble() / musicEffect.effectDurationMs
            val positionOnSource = speedCoef * musicEffect.normalSpeedEffectDurationMs
            player.seekTo(musicEffect.startOnSourceMs + positionOnSource.toLong())
            player.volume = musicEffect.obtainVolume(positionMs.toInt())
        } else if (positionMs < effectDurationOnTimeline.first) {
            player.seekTo(musicEffect.startOnSourceMs)
        }

        // Every seek leaves the player paused. Playback resumes through start or
        // updatePlayerPosition.
        player.playWhenReady = false
    }

    override fun start(videoPositionMs: Long) {
        SdkLogger.debug(LOG_TAG, "start from = $videoPositionMs")

        isVideoPlaying = true
        lastTimelinePositionMs = videoPositionMs

        val timelineDurationRange = musicEffect.asTimelineRange

        // Nothing plays yet. updatePlayerPosition starts playback once the position reaches the
        // effect's start.
        if (videoPositionMs < timelineDurationRange.first) {
            isEffectPlayed = false
            return
        }

        // We can start new music effect
        if (videoPositionMs in timelineDurationRange) {
            isEffectPlayed = false

            // Map the timeline position onto the source, taking playback speed into account
            val speedCoef = (videoPositionMs - musicEffect.startOnTimelineMs).toDouble() / musicEffect.effectDurationMs
            val positionOnSource = speedCoef * musicEffect.normalSpeedEffectDurationMs
            player.seekTo(musicEffect.startOnSourceMs + positionOnSource.toLong())
            player.volume = musicEffect.obtainVolume(videoPositionMs.toInt())
            player.playWhenReady = true
        } else if (videoPositionMs > timelineDurationRange.last) {
            // Marking the effect as played makes updatePlayerPosition ignore the rest of the run.
            isEffectPlayed = true
        }
    }

    override fun stop() {
        SdkLogger.debug(LOG_TAG, "stop")

        isVideoPlaying = false

        player.playWhenReady = false
    }

    override fun restart() {
        SdkLogger.debug(LOG_TAG, "restart")

        // isVideoPlaying is left as it is, so ticks can replay the effect from its start.
        player.playWhenReady = false
        isEffectPlayed = false

        player.seekTo(musicEffect.startOnSourceMs)
    }

    override fun release() {
        SdkLogger.debug(LOG_TAG, "release")
        player.release()
    }

    override fun putMusicEffect(effect: MusicEffect) {
        musicEffect = effect
        initWithEffect(effect)
    }

    /**
     * Unlike putMusicEffect, the media is not reloaded and no seek happens. Only the effect data
     * and the volume change.
     */
    override fun updateMusicEffect(effect: MusicEffect) {
        musicEffect = effect
        player.volume = musicEffect.obtainVolume(lastTimelinePositionMs.toInt())
    }

    override fun updatePlayerPosition(positionMs: Int) {
        lastTimelinePositionMs = positionMs.toLong()
        if (!isVideoPlaying || isEffectPlayed) {
            return
        }

        // No seek happens here, so playback begins wherever the last seek or init left the source.
        if (!player.isPlaying && positionMs >= musicEffect.startOnTimelineMs) {
            player.playWhenReady = true
        }

        // If position in effect out of its timeline
        if (player.isPlaying) {
            // Reaching this end pauses the player and sets isEffectPlayed, which blocks later
            // ticks until a reset.
            val endOnTimeline = musicEffect.startOnTimelineMs + musicEffect.effectDurationMs

            if (positionMs >= endOnTimeline) {
                player.playWhenReady = false
                isEffectPlayed = true
            }
        }

        player.volume = musicEffect.obtainVolume(positionMs)
    }

    private fun initWithEffect(effect: MusicEffect) {
        val mediaSource = extractorFactory.createMediaSource(MediaItem.fromUri(effect.playUri))

        with(player) {
            stop()
            setMediaSource(mediaSource)
            prepare()
            // Loops the source if its media runs out before the effect's timeline end.
            repeatMode = Player.REPEAT_MODE_ALL
            setSeekParameters(SeekParameters.EXACT)
            volume = effect.obtainVolume(0)

            seekTo(effect.startOnSourceMs)
            playWhenReady = false
        }

        isEffectPlayed = false
    }

    companion object {
        private const val LOG_TAG = "MusicEffectPlayer"
    }
}
