package com.fenriro.sdk.effects.ve.transitions.stretchright

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.stretchShader

/**
 * Stretches the picture towards the right, holding its left edge, and back. Keep the only public
 * constructor all-Float: TransitionEffectProviderImpl builds this by reflection, passing the
 * duration.
 */
class AutoCutStretchRightTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(stretchShader(0F, false), drawSize, durationSec)

    override fun toString(): String = "AutoCutStretchRightTransitionDrawable($durationSec ms)"
}
