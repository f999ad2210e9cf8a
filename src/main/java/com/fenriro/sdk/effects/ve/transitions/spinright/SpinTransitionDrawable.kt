package com.fenriro.sdk.effects.ve.transitions.spinright

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.rotationShader

/**
 * Spins the picture once clockwise, zooming in while it turns. Keep the only public constructor
 * all-Float: TransitionEffectProviderImpl builds this by reflection, passing the duration.
 */
class SpinTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(rotationShader(-1F, 1.5F), drawSize, durationSec)

    override fun toString(): String = "SpinTransitionDrawable($durationSec ms)"
}
