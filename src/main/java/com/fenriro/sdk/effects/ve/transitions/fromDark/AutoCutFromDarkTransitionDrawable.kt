/*
 * From-dark transition drawable whose only job is to give the base class its duration and turn a
 * draw size into a FromDarkTransitionRenderer.
 */
package com.fenriro.sdk.effects.ve.transitions.fromDark

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

/**
 * A constructor taking only Float values passes the check in TransitionEffectProviderImpl.provide.
 */
class AutoCutFromDarkTransitionDrawable(
    duration: Float
) : BaseTransitionEffectDrawable(
    durationSec = duration
) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer = FromDarkTransitionRenderer(
        size = drawSize,
        duration = durationSec
    )

    override fun toString(): String = "AutoCutFromDarkTransitionDrawable($durationSec ms)"
}
