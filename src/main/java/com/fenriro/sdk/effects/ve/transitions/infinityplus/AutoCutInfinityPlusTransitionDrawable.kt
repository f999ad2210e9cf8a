/*
 * Infinity-plus transition drawable that keeps its duration in seconds in the base class and
 * builds an InfinityPlusTransitionRenderer for the given draw size.
 */
package com.fenriro.sdk.effects.ve.transitions.infinityplus

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

/**
 * With one Float parameter, TransitionEffectProviderImpl can create it reflectively by passing its
 * duration.
 */
class AutoCutInfinityPlusTransitionDrawable(
    duration: Float
) : BaseTransitionEffectDrawable(
    durationSec = duration
) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = InfinityPlusTransitionRenderer(
        size = drawSize,
        duration = durationSec
    )

    override fun toString(): String = "AutoCutInfinityPlusTransitionDrawable($durationSec ms)"
}
