/*
 * Retraction-minus transition drawable that stores its duration in seconds in the base class and
 * builds a RetractionMinusTransitionRenderer for the draw size it is given.
 */
package com.fenriro.sdk.effects.ve.transitions.retractionminus

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

/**
 * Its only constructor parameter is a Float, so TransitionEffectProviderImpl fills it with the
 * duration.
 */
class AutoCutRetractionMinusTransitionDrawable(
    duration: Float
) : BaseTransitionEffectDrawable(
    durationSec = duration
) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = RetractionMinusTransitionRenderer(
        size = drawSize,
        duration = durationSec
    )

    override fun toString(): String = "AutoCutRetractionMinusTransitionDrawable($durationSec ms)"
}
