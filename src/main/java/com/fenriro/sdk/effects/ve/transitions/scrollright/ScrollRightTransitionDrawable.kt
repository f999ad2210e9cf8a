package com.fenriro.sdk.effects.ve.transitions.scrollright

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable
import com.fenriro.sdk.effects.ve.transitions.scrollShader

/**
 * Scrolls the picture right by one frame. Keep the only public constructor all-Float:
 * TransitionEffectProviderImpl builds this by reflection, passing the duration.
 */
class ScrollRightTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(scrollShader(1F, 0F), drawSize, durationSec)

    override fun toString(): String = "ScrollRightTransitionDrawable($durationSec ms)"
}
