/*
 * Builds a ShaderEffectRenderer that moves the picture one full step along both axes every 1.5 s,
 * blurred while it moves.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Every 1.5 s the picture slides once along the diagonal with motion blur.
 */
class TransitionDiagonalDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(TRANSITION_DIAGONAL_SHADER, drawSize)
}

/**
 * e eases from 0 to 1 over the first 0.4 of each cycle (0.6 s). An offset of 1, wrapped by fract,
 * lands back on the start. speed peaks when e = 0.5, spreading the eight taps over 0.21 along the
 * diagonal. fract wraps x and y together.
 */
private const val TRANSITION_DIAGONAL_SHADER = """
vec4 effect(vec2 uv)
{
    float e = smoothstep(0.0, 0.4, fract(iTime / 1.5));
    float speed = 1.0 - abs(2.0 * e - 1.0);
    vec3 c = vec3(0.0);
    for (int i = 0; i < 8; ++i) {
        float o = e + speed * 0.03 * float(i);
        c += src(fract(uv + vec2(o)));
    }
    return vec4(c / 8.0, 1.0);
}
"""
