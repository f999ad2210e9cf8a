/*
 * Builds a ShaderEffectRenderer that slides the picture one full width sideways every 1.5 s,
 * smeared by motion blur.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Every 1.5 s the picture slides once sideways with motion blur and lands where it started.
 */
class Transition4Drawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(TRANSITION4_SHADER, drawSize)
}

/**
 * e eases from 0 to 1 over the first 0.35 of each 1.5 s cycle (about 0.53 s), then stays at 1. A
 * shift of 1, wrapped by fract, shows the starting picture again. speed peaks at 1 when e = 0.5,
 * spreading the eight taps over 0.28 of the width.
 */
private const val TRANSITION4_SHADER = """
vec4 effect(vec2 uv)
{
    float e = smoothstep(0.0, 0.35, fract(iTime / 1.5));
    float speed = 1.0 - abs(2.0 * e - 1.0);
    vec3 c = vec3(0.0);
    for (int i = 0; i < 8; ++i) {
        c += src(vec2(fract(uv.x + e + speed * 0.04 * float(i)), uv.y));
    }
    return vec4(c / 8.0, 1.0);
}
"""
