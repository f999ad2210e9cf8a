/*
 * Sorts video effect providers alphabetically by the simple name of each provider's runtime class.
 */
package com.fenriro.sdk.veui.data

import com.fenriro.sdk.core.effects.EffectDrawable
import com.fenriro.sdk.effects.ve.VideoEffectProvider

internal class MaskEffectsComparator : Comparator<VideoEffectProvider<EffectDrawable>> {
    override fun compare(
        o1: VideoEffectProvider<EffectDrawable>,
        o2: VideoEffectProvider<EffectDrawable>
    ): Int {
        // Two providers of the same class compare as equal, so their relative order comes from the
        // sorting algorithm.
        return o1::class.java.simpleName.compareTo(o2::class.java.simpleName)
    }
}
