package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.effects.Effect

/**
 * Put local effects to the top
 */
internal class LocalEffectsFirstComparator<T> : Comparator<Effect> {

    override fun compare(o1: Effect?, o2: Effect?): Int {
        // Arguments are swapped so local effects sort first; nulls throw.
        return compareValues(o2!!.isLocal, o1!!.isLocal)
    }
}
