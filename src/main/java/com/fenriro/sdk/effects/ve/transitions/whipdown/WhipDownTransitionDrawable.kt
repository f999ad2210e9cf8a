package com.fenriro.sdk.effects.ve.transitions.whipdown

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.whipShader

/**
 * Whips the picture down by one frame with heavy motion blur. Keep the only public constructor
 * all-Float: TransitionEffectProviderImpl builds this by reflection, passing the duration.
 */
class WhipDownTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(whipShader(0F, -1F), drawSize, durationSec)

    override fun toString(): String = "WhipDownTransitionDrawable($durationSec ms)"
}
