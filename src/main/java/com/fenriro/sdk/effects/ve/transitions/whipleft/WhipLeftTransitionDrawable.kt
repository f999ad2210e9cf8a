package com.fenriro.sdk.effects.ve.transitions.whipleft

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.whipShader

/**
 * Whips the picture left by one frame with heavy motion blur. Keep the only public constructor
 * all-Float: TransitionEffectProviderImpl builds this by reflection, passing the duration.
 */
class WhipLeftTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(whipShader(-1F, 0F), drawSize, durationSec)

    override fun toString(): String = "WhipLeftTransitionDrawable($durationSec ms)"
}
