/*
 * Fading-from-white transition drawable that keeps its duration in seconds in the base class and
 * builds a FadingFromWhiteTransitionRenderer for each draw size it is given.
 */
package com.fenriro.sdk.effects.ve.transitions.fadingfromwhite

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutFadingFromWhiteTransitionDrawable(
    duration: Float
) : BaseTransitionEffectDrawable(
    durationSec = duration
) {
    /**
     * Each call returns a fresh renderer carrying this drawable's durationSec.
     */
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = FadingFromWhiteTransitionRenderer(
        size = drawSize,
        duration = durationSec
    )

    override fun toString(): String = "AutoCutFadingFromWhiteTransitionDrawable($durationSec ms)"
}
