package com.fenriro.sdk.effects.ve.speed

import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import java.util.UUID

/**
 * Plays its time span at [speed] times the normal rate (draw type 3).
 */
abstract class BaseSpeedEffectDrawable(
    override val speed: Float
) : SpeedEffectDrawable {

    override val uuid: UUID = UUID.randomUUID()

    override val type: Int
        get() = 3

    override fun toString(): String = "${javaClass.simpleName}($speed)"
}

/**
 * Faster than normal; 2x unless given.
 */
class RapidEffect(speed: Float = 2F) : BaseSpeedEffectDrawable(speed)

/**
 * Slower than normal; 0.5x unless given.
 */
class SlowMotionEffect(speed: Float = 0.5F) : BaseSpeedEffectDrawable(speed)
