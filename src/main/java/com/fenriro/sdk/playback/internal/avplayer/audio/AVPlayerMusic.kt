/*
 * Plays music sources through an internal player whose decoded frames go into an audio sink. The
 * callback object links the two: frames and flushes go to the sink, the last played timestamp
 * comes from the sink, and the next timestamp comes from the sync object. The sink is built and
 * started first, and the player after it, because the player reports to the sink. Play and pause
 * state lives in the sink. Release stops the sink before the player. AudioSource adapts any
 * MusicEffect into the form the player is prepared with.
 */
package com.fenriro.sdk.playback.internal.avplayer.audio

import android.content.Context
import android.net.Uri
import android.os.ParcelUuid

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.effects.EqualizerEffect
import com.fenriro.sdk.core.effects.FadeEffect
import com.fenriro.sdk.core.media.AudioSamplesHolder
import com.fenriro.sdk.playback.internal.PlayerAudioFrameListener
import com.fenriro.sdk.playback.internal.avplayer.sync.AVMusicPlayerSync
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect

import java.util.UUID
import java.util.concurrent.CountDownLatch

internal class AVPlayerMusic(
    context: Context,
    audioListener: PlayerAudioFrameListener?,
    sync: AVMusicPlayerSync,
    outputProvider: AVPlayerAudioOutputProvider
) {
    // The sink is started before the player is created
    private val sink: AudioSink = AudioSink(
        sync,
        audioListener,
        { player.flush() },
        outputProvider.provide()
    ).apply { start() }

    /**
     * Reads sink and sync when called, so it can be built before player and handed to it.
     */
    private val playerCallback = object : PlayerCallback {

        override fun onNewFrame(frame: AudioSamplesHolder) {
            sink.write(frame)
        }

        // The sink's flush receives the latch that seekTo waits on.
        override fun onPreviousFramesCleared(latch: CountDownLatch) {
            sink.flush(latch)
        }

        override fun onReleased() {
            sink.release()
        }

        override fun provideLastPlayedTimestamp(): Rational {
            return sink.lastPlayedTimestamp
        }

        override fun provideNextTimestamp(): Rational {
            return sync.retrieveNextTimestamp()
        }

        override fun cancelNextTimestampRetrieving() {
            sync.onRetrieveNextTimestampCanceled()
        }
    }

    /**
     * Started at construction, so the callback can be called as soon as the object exists.
     */
    private val player = PlayerInternal(
        context,
        playerCallback
    ).apply { start() }

    var audios: List<AudioSource>? = null
        set(value) {
            // The list is compared by value, so AudioSource data-class equality decides this: an
            // equal list does not prepare the player again.
            if (field == value) {
                return
            }
            field = value
            // Setting null prepares the player with no sources.
            player.prepare(value ?: emptyList())
        }

    var isPlaying: Boolean
        get() = sink.isPlaying
        set(value) {
            sink.isPlaying = value
        }

    /**
     * Blocks the calling thread with no timeout until the latch handed to the player reaches zero.
     */
    fun seekTo() {
        CountDownLatch(1).run {
            player.seekTo(this)
            this.await()
        }
    }

    fun setSpeedEffects(value: Iterable<SpeedTimedEffect>) {
        player.setSpeedEffects(value)
    }

    fun release() {
        // Lets a write blocked on the full sink (paused) return, so the player can take Release.
        sink.release()
        player.release()
    }

    /**
     * Data class, so two sources are equal only when every constructor field matches,
     * isSpeedAffected included.
     */
    internal data class AudioSource(
        override val uuid: ParcelUuid,
        override val playUri: Uri,
        override val startOnSourceMs: Long,
        override val effectDurationMs: Long,
        /**
         * [startOnTimelineMs] - start position of this music on the timeline.
         */
        override val startOnTimelineMs: Long,
        override val volume: Float,
        override val fadeEffect: FadeEffect,
        val isSpeedAffected: Boolean
    ) : MusicEffect {

        /**
         * No equalizer is ever applied to these sources, and sourceUri always equals playUri.
         */
        override val equalizerEffect: EqualizerEffect? = null
        override val sourceUri: Uri = playUri

        /**
         * The duration of this MUSIC when its speed is equal to NORMAL_SPEED
         */
        override val normalSpeedEffectDurationMs: Long = effectDurationMs

        companion object {
            /**
             * Placed at Int.MAX_VALUE ms on the timeline (about 24.8 days), with an empty URI and
             * a 1 ms duration. Its uuid is random, so it changes on every process start.
             */
            val END_SOURCE = AudioSource(
                uuid = ParcelUuid(UUID.randomUUID()),
                playUri = Uri.EMPTY,
                startOnSourceMs = 0,
                effectDurationMs = 1,
                startOnTimelineMs = Int.MAX_VALUE.toLong(),
                volume = 1.0F,
                fadeEffect = FadeEffect.EMPTY,
                isSpeedAffected = false
            )

            /**
             * Copies the normal-speed duration into effectDurationMs and always sets
             * isSpeedAffected to false. Any equalizer on the source is dropped.
             */
            fun createFrom(source: MusicEffect) = AudioSource(
                uuid = source.uuid,
                playUri = source.playUri,
                startOnSourceMs = source.startOnSourceMs,
                effectDurationMs = source.normalSpeedEffectDurationMs,
                startOnTimelineMs = source.startOnTimelineMs,
                volume = source.volume,
                fadeEffect = source.fadeEffect,
                isSpeedAffected = false
            )
        }
    }
}
