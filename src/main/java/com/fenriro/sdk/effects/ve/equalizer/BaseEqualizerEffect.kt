package com.fenriro.sdk.effects.ve.equalizer

import com.fenriro.sdk.core.effects.EqualizerEffect
import java.util.UUID

/**
 * A voice changer: an FFmpeg audio filter graph applied to a music or voice track. Pitch shifts
 * resample at the changed rate and restore the tempo with atempo, so the duration stays the same.
 */
abstract class BaseEqualizerEffect(
    override val filterGraph: String
) : EqualizerEffect {

    override val uuid: UUID = UUID.randomUUID()

    /**
     * Draw type 5: equalizers go with music tracks, never into the effect stacks.
     */
    override val type: Int
        get() = 5

    override fun toString(): String = "${javaClass.simpleName}($filterGraph)"
}

/** Lower voice (pitch x0.8). */
class BaritoneEqualizerEffect : BaseEqualizerEffect("asetrate=44100*0.8,aresample=44100,atempo=1.25")

/** Repeating echo. */
class EchoEqualizerEffect : BaseEqualizerEffect("aecho=0.8:0.88:60|120:0.4|0.25")

/** High, slightly shimmering voice (pitch x1.25 with a short echo). */
class ElfEqualizerEffect : BaseEqualizerEffect("asetrate=44100*1.25,aresample=44100,atempo=0.8,aecho=0.8:0.6:20:0.3")

/** Very low, booming voice (pitch x0.6 with a long echo). */
class GiantEqualizerEffect : BaseEqualizerEffect("asetrate=44100*0.6,aresample=44100,atempo=1.666667,aecho=0.8:0.7:80:0.3")

/** Flat metallic voice: the phase of every frequency is dropped. */
class RobotEqualizerEffect : BaseEqualizerEffect("afftfilt=real='hypot(re,im)':imag='0':win_size=512:overlap=0.75")

/** Very high voice (pitch x1.6). */
class SquirrelEqualizerEffect : BaseEqualizerEffect("asetrate=44100*1.6,aresample=44100,atempo=0.625")

/** Wavering pitch. */
class VibratoEqualizerEffect : BaseEqualizerEffect("vibrato=f=7:d=0.5")
