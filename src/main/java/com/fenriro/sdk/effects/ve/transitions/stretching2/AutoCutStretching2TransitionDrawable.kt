package com.fenriro.sdk.effects.ve.transitions.stretching2

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.stretchShader

/**
 * Stretches the picture out from the centre in both directions and back. Keep the only public
 * constructor all-Float: TransitionEffectProviderImpl builds this by reflection, passing the
 * duration.
 */
class AutoCutStretching2TransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(stretchShader(0.5F, true), drawSize, durationSec)

    override fun toString(): String = "AutoCutStretching2TransitionDrawable($durationSec ms)"
}
