/*
 * Builds a ShaderEffectRenderer that averages a ring of samples whose radius rises and falls every
 * 1.2 s.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * The lens loses and finds focus again every 1.2 s.
 */
class TransitionDefocusDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(TRANSITION_DEFOCUS_SHADER, drawSize)
}

/**
 * r follows half a sine: 0 at the start of each 1.2 s cycle, 0.02 at 0.6 s, then back to 0. The
 * twelve samples sit at 30° steps, with x divided by aspect(). When r is 0, all twelve read the
 * same point.
 */
private const val TRANSITION_DEFOCUS_SHADER = """
vec4 effect(vec2 uv)
{
    float r = 0.02 * sin(fract(iTime / 1.2) * PI);
    vec3 c = vec3(0.0);
    for (int i = 0; i < 12; ++i) {
        float a = float(i) * PI / 6.0;
        c += src(mirrorUv(uv + r * vec2(cos(a) / aspect(), sin(a))));
    }
    return vec4(c / 12.0, 1.0);
}
"""
