/*
 * Orders serializable object effects by creation timestamp, oldest first; equal timestamps compare
 * as zero, so a stable sort keeps their order.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.data.session.SerializableObjectEffect
import kotlin.comparisons.compareValues

internal class CreationTimestampComparator : Comparator<SerializableObjectEffect> {
    override fun compare(o1: SerializableObjectEffect, o2: SerializableObjectEffect): Int =
        compareValues(o1.creationTimestampMs, o2.creationTimestampMs)
}
