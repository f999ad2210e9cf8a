/*
 * Pairs an effect drawable with its window, time and total range from BaseTimedEffect and exposes
 * that data through TimedEffect. The identity comes from the drawable's UUID, with v2Uuid as a
 * separate stable id.
 */
package com.fenriro.sdk.ve.effects

import android.os.ParcelUuid
import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import java.util.UUID

open class TypedTimedEffect<T : EffectDrawable> protected constructor(
    val drawable: T,
    startW: Int,
    startT: Int,
    startTotal: Int,
    endW: Int,
    endT: Int,
    endTotal: Int,
    open var tIndex: Int,
    open var showOnTimeline: Boolean,
    open val v2Uuid: ParcelUuid
) : BaseTimedEffect(
    startW, startT, startTotal,
    endW, endT, endTotal
), TimedEffect {

    /**
     * Updates the window, time and total of the start together so they stay consistent.
     */
    fun setStart(startTimeBundle: TimeBundle, startTotal: Int) {
        super.startWindow = startTimeBundle.window
        super.startTime = startTimeBundle.time
        super.startTotal = startTotal
    }

    fun setEnd(endTimeBundle: TimeBundle, endTotal: Int) {
        super.endWindow = endTimeBundle.window
        super.endTime = endTimeBundle.time
        super.endTotal = endTotal
    }

    fun provideUuid(): UUID = drawable.uuid

    override fun toString() = "$drawable/" + super.toString()

    override val uuid get() = ParcelUuid(provideUuid())
    override val stableUuid: ParcelUuid get() = v2Uuid
    override val startOnTimelineMs get() = startTotal.toLong()
    /**
     * For example, a startTotal of 1000 and an endTotal of 3500 give a duration of 2500.
     */
    override val effectDurationMs get() = (endTotal - startTotal).toLong()
    override val timelineIndex get() = tIndex
    override val attachToTimeline get() = showOnTimeline
}
