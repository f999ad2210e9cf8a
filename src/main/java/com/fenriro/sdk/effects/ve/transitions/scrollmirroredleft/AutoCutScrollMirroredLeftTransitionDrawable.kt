/*
 * Builds a transition drawable that creates a ScrollMirroredLeftTransitionRenderer for the given
 * drawSize and inherited durationSec. The renderer is created on request rather than stored here,
 * and the internal constructor keeps creation within the module.
 */
package com.fenriro.sdk.effects.ve.transitions.scrollmirroredleft

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

class AutoCutScrollMirroredLeftTransitionDrawable internal constructor(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        return ScrollMirroredLeftTransitionRenderer(drawSize, durationSec)
    }

    override fun toString(): String {
        return "AutoCutScrollMirroredLeftTransitionDrawable($durationSec ms)"
    }
}
