package com.fenriro.sdk.effects.ve.transitions.fade

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.transitions.BaseTransitionEffectDrawable

/**
 * Fades to black and back; the picture is black at the middle. Keep the only public constructor
 * all-Float: TransitionEffectProviderImpl builds this by reflection, passing the duration.
 */
class FadeTransitionDrawable(duration: Float) : BaseTransitionEffectDrawable(duration) {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(FADE_SHADER, drawSize, durationSec)

    override fun toString(): String = "FadeTransitionDrawable($durationSec ms)"
}

private const val FADE_SHADER = """
vec4 effect(vec2 uv)
{
    return vec4(src(uv) * abs(1.0 - 2.0 * progress()), 1.0);
}
"""
