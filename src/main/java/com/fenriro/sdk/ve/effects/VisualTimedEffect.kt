/*
 * Pairs a visual drawable with a start and end position on the timeline and passes them to
 * TypedTimedEffect, which receives each TimeBundle split into its window and time plus a separate
 * total. The class adds copy helpers that keep v2Uuid, so a copy keeps the original's identity. It
 * also defines value equality over the timing, the metadata and the drawable.
 */
package com.fenriro.sdk.ve.effects

import android.net.Uri
import android.os.ParcelUuid
import com.fenriro.sdk.core.Copyable
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import com.fenriro.sdk.ve.domain.TimeBundle
import java.util.UUID

/**
 * With no times given, the effect runs from TimeBundle(0, 0) with total 0 up to Int.MAX_VALUE in
 * every part.
 */
class VisualTimedEffect(
    effectDrawable: VisualEffectDrawable,
    val startTimeBundle: TimeBundle = TimeBundle(0, 0),
    startTotal: Int = 0,
    val endTimeBundle: TimeBundle = TimeBundle(Int.MAX_VALUE, Int.MAX_VALUE),
    endTotal: Int = Int.MAX_VALUE,
    override var tIndex: Int = 1,
    var uri: Uri = Uri.EMPTY,
    var name: String = "",
    override var showOnTimeline: Boolean = true,
    override val v2Uuid: ParcelUuid = ParcelUuid(UUID.randomUUID())
) : TypedTimedEffect<VisualEffectDrawable>(effectDrawable,
    startTimeBundle.window,
    startTimeBundle.time,
    startTotal,
    endTimeBundle.window,
    endTimeBundle.time,
    endTotal,
    tIndex,
    showOnTimeline,
    v2Uuid
), Copyable<VisualTimedEffect> {

    override fun toString() = "VisualTimedEffect[${super.toString()}]"

    /**
     * The drawable is deep-copied only when it is Copyable and its copy is still a
     * VisualEffectDrawable; otherwise the new effect shares the same drawable instance. Times come
     * from the superclass's current start and end fields, while tIndex, uri, name and
     * showOnTimeline take the constructor defaults.
     */
    override fun createCopy(): VisualTimedEffect {
        (drawable as? Copyable<*>)?.let { copyableDrawable ->
            (copyableDrawable.createCopy() as? VisualEffectDrawable)?.let { visualEffectDrawableCopy ->
                return VisualTimedEffect(
                    visualEffectDrawableCopy,
                    TimeBundle(startWindow, startTime),
                    startTotal,
                    TimeBundle(endWindow, endTime),
                    endTotal,
                    v2Uuid = v2Uuid
                )
            }
        }

        return VisualTimedEffect(
            drawable,
            TimeBundle(startWindow, startTime),
            startTotal,
            TimeBundle(endWindow, endTime),
            endTotal,
            v2Uuid = v2Uuid
        )
    }

    /**
     * Keeps every field except the timing. The new values are passed to the constructor and then
     * applied again through setStart and setEnd after construction.
     */
    fun createCopyWithParams(
        startTotal: Int,
        startTimeBundle: TimeBundle,
        endTotal: Int,
        endTimeBundle: TimeBundle
    ): VisualTimedEffect = VisualTimedEffect(
        drawable, startTimeBundle, startTotal, endTimeBundle, endTotal, tIndex, uri, name, showOnTimeline, v2Uuid
    ).apply {
        setStart(startTimeBundle, startTotal)
        setEnd(endTimeBundle, endTotal)
    }

    /**
     * Only the timeline index changes; the times come from the stored bundles and the superclass's
     * startTotal and endTotal.
     */
    fun createCopyWithTimelineIndex(newIndex: Int): VisualTimedEffect = VisualTimedEffect(
        drawable, startTimeBundle, startTotal, endTimeBundle, endTotal, newIndex, uri, name, showOnTimeline, v2Uuid
    )

    /**
     * Requires exactly the same runtime class, so a subclass instance never equals a
     * VisualTimedEffect. The totals and v2Uuid are not compared, so two effects with different ids
     * can still be equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as VisualTimedEffect

        if (startTimeBundle != other.startTimeBundle) return false
        if (endTimeBundle != other.endTimeBundle) return false
        if (tIndex != other.tIndex) return false
        if (uri != other.uri) return false
        if (name != other.name) return false
        if (showOnTimeline != other.showOnTimeline) return false
        if (drawable != other.drawable) return false

        return true
    }

    /**
     * Hashes exactly the fields that equals compares, so equal effects always get equal hash
     * codes.
     */
    override fun hashCode(): Int {
        var result = startTimeBundle.hashCode()
        result = 31 * result + endTimeBundle.hashCode()
        result = 31 * result + tIndex
        result = 31 * result + uri.hashCode()
        result = 31 * result + name.hashCode()
        result = 31 * result + showOnTimeline.hashCode()
        result = 31 * result + drawable.hashCode()
        return result
    }

}
