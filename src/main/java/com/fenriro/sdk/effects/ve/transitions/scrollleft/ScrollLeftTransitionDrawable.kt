package com.fenriro.sdk.effects.ve.transitions.scrollleft

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollShader

/**
 * Scrolls the picture left by one frame. Keep the only public constructor all-Float:
 * TransitionEffectProviderImpl builds this by reflection, passing the duration.
 */
class ScrollLeftTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(scrollShader(-1F, 0F), drawSize, durationSec)

    override fun toString(): String = "ScrollLeftTransitionDrawable($durationSec ms)"
}
