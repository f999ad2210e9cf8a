package com.fenriro.sdk.effects.ve.transitions.scrollup

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollShader

/**
 * Scrolls the picture up by one frame. Keep the only public constructor all-Float:
 * TransitionEffectProviderImpl builds this by reflection, passing the duration.
 */
class ScrollUpTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(scrollShader(0F, 1F), drawSize, durationSec)

    override fun toString(): String = "ScrollUpTransitionDrawable($durationSec ms)"
}
