/*
 * Builds a transition drawable whose createEffectRenderer makes a RotationMinusTransitionRenderer
 * for drawSize and passes it durationSec from BaseTransitionEffectDrawable. toString reports that
 * same duration, and the internal constructor keeps creation within the module.
 */
package com.fenriro.sdk.effects.ve.transitions.rotationminus

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutRotationMinusTransitionDrawable internal constructor(duration: Float) : BaseTransitionEffectDrawable(duration) {
    public override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return RotationMinusTransitionRenderer(drawSize, durationSec)
    }

    override fun toString(): String {
        return "AutoCutRotationMinusTransitionDrawable($durationSec ms)"
    }
}
