package com.fenriro.sdk.ve.effects

import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.SpeedEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import java.util.UUID

/**
 * Wraps a SpeedEffectDrawable with a start and an end on the timeline. By default it runs from 0
 * to Int.MAX_VALUE, so it covers the whole timeline.
 */
class SpeedTimedEffect(
    effectDrawable: SpeedEffectDrawable,
    val startTimeBundle: TimeBundle = TimeBundle(0, 0),
    startTotal: Int = 0,
    val endTimeBundle: TimeBundle = TimeBundle(Int.MAX_VALUE, Int.MAX_VALUE),
    endTotal: Int = Int.MAX_VALUE,
    override var tIndex: Int = 0,
    override var showOnTimeline: Boolean = true,
    override val v2Uuid: ParcelUuid = ParcelUuid(UUID.randomUUID())
) : TypedTimedEffect<SpeedEffectDrawable>(
    effectDrawable,
    startTimeBundle.window,
    startTimeBundle.time,
    startTotal,
    endTimeBundle.window,
    endTimeBundle.time,
    endTotal,
    tIndex,
    showOnTimeline,
    v2Uuid
) {

    /**
     * Playback speed while the effect is active, e.g. 2 for twice as fast.
     */
    val speedValue: Float
        get() = drawable.speed

    override fun toString() = "SpeedTimedEffect[${super.toString()}]"
}
