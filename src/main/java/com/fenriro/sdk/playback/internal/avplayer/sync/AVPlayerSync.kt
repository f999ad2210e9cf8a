package com.fenriro.sdk.playback.internal.avplayer.sync

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.ve.effects.SpeedTimedEffect

/**
 * The video side of the sync. Positions are ms from the start of a window's range.
 */
internal interface AVPlayerSync {

    interface Listener {
        fun onPlayerStateChanged(state: PlayerState)

        /**
         * The last range ended while repeating: playback goes back to the start.
         */
        fun onRestarted()
    }

    val currentWindow: Int

    val currentPositionMs: Int

    /**
     * Forgets the video position and the clock, before the video is moved elsewhere.
     */
    fun resetVideo()

    fun setSpeedEffects(effects: Iterable<SpeedTimedEffect>)

    /**
     * The video stands at [positionMs] of [window] after a seek; the sound continues from there.
     */
    fun onVideoSeeked(window: Int, positionMs: Int)

    /**
     * How long to wait before the frame at [positionMs] of [window] is shown, negative when it is
     * late; null while there is no sound clock to follow.
     */
    fun getFrameDelayMs(window: Int, positionMs: Int): Long?

    fun onVideoFrameShown(window: Int, positionMs: Int)

    fun onVideoPlayingChanged(playing: Boolean)

    /**
     * The last range was played to its end; with [restart] playback starts over.
     */
    fun onVideoEnded(restart: Boolean)

    /**
     * No more positions will come: a sound thread waiting for one is let go.
     */
    fun onVideoReleased()
}

/**
 * The sound side of the sync. Timestamps are timeline positions in seconds.
 */
internal interface AVMusicPlayerSync {

    /**
     * True from a seek request until the sound is flushed for it.
     */
    val isSeekPending: Boolean

    /**
     * The normal-time position to play from after a seek; blocks until the video has got there.
     * A numerator of -1 when the wait was canceled.
     */
    fun retrieveNextTimestamp(): Rational

    fun onRetrieveNextTimestampCanceled()

    /**
     * The sound at [timestampSec] (as played with the speed effects) is being heard.
     */
    fun onAudioPlayed(timestampSec: Rational)

    fun onAudioFlushed()
}
