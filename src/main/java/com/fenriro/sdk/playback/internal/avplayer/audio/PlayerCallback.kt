package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.core.media.AudioSamplesHolder
import java.util.concurrent.CountDownLatch

/**
 * How PlayerInternal hands its mixed sound on and learns where to play from. Called on the
 * PlayerInternal thread.
 */
internal interface PlayerCallback {

    fun onNewFrame(frame: AudioSamplesHolder)

    /**
     * Everything handed over before must be dropped; the latch is counted down when done.
     */
    fun onPreviousFramesCleared(latch: CountDownLatch)

    fun onReleased()

    /**
     * Timeline position (seconds, as played with the speed effects) of the sound being heard; a
     * numerator of -1 or null when nothing was played.
     */
    fun provideLastPlayedTimestamp(): Rational?

    /**
     * Timeline position (seconds, normal time) to continue from after a seek; blocks until it is
     * known. A negative value means the wait was canceled.
     */
    fun provideNextTimestamp(): Rational

    fun cancelNextTimestampRetrieving()
}
