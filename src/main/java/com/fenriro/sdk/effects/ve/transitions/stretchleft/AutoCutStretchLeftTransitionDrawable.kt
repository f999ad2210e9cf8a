package com.fenriro.sdk.effects.ve.transitions.stretchleft

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.stretchShader

/**
 * Stretches the picture towards the left, holding its right edge, and back. Keep the only public
 * constructor all-Float: TransitionEffectProviderImpl builds this by reflection, passing the
 * duration.
 */
class AutoCutStretchLeftTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(stretchShader(1F, false), drawSize, durationSec)

    override fun toString(): String = "AutoCutStretchLeftTransitionDrawable($durationSec ms)"
}
