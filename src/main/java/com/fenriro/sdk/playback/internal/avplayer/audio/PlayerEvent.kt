package com.fenriro.sdk.playback.internal.avplayer.audio

import com.fenriro.sdk.core.domain.Rational
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.processing.AudioFrameParams
import java.util.concurrent.CountDownLatch

/**
 * Commands of the PlayerInternal thread queue.
 */
internal sealed class PlayerEvent {

    /** Decoded samples of one source for the mixer. */
    class OnFrameReceived(val frame: AudioFrameParams) : PlayerEvent()

    /** The output wants sound: the mixer may make its next chunk with what it has. */
    object Flush : PlayerEvent()

    /** Start again from the position the video gives; [latch] is counted down once accepted. */
    class SeekTo(val latch: CountDownLatch) : PlayerEvent()

    class Prepare(val audios: List<AVPlayerMusic.AudioSource>) : PlayerEvent()

    class SetSpeedEffects(val effects: Iterable<SpeedTimedEffect>) : PlayerEvent()

    object Release : PlayerEvent()
}

/**
 * Where one source plays, in seconds. Source times are positions in the source file; timeline
 * times are on the timeline as played with the speed effects, except [timelineNormalStartSec],
 * which is the start in normal time.
 *
 * @param playStartSec first source position to play
 * @param sourceStartSec source position decoding started from (the seek point)
 * @param sourceEndSec source position where playing stops
 */
internal data class SingleAudioParams(
    val playStartSec: Rational,
    val sourceStartSec: Rational,
    val sourceEndSec: Rational,
    val timelineNormalStartSec: Rational,
    val timelineStartSec: Rational,
    val timelineEndSec: Rational,
    val volume: Float,
    val isSpeedAffected: Boolean
)
