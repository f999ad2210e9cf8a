/*
 * Supplies, through createEffectRenderer, a ShaderEffectRenderer that cuts the picture into 18
 * horizontal bands. Twelve times a second it moves some bands sideways and pulls red and blue
 * apart.
 */
package com.fenriro.sdk.effects.ve.visual.glitch

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Digital glitch: random bands jump sideways and the colour channels split, twelve times a second.
 */
class GlitchDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(GLITCH_SHADER, drawSize)
}

/**
 * step(0.75, band) makes shift zero for bands whose hash is below 0.75. The other bands move by
 * (hash − 0.5) × 0.25 of the width, wrapped by fract. s is 0.004 + 0.02 × hash. Red is read at p.x
 * + s and blue at p.x − s, with green between them.
 */
private const val GLITCH_SHADER = """
vec4 effect(vec2 uv)
{
    float t = floor(iTime * 12.0);
    float band = hash(vec2(floor(uv.y * 18.0), t));
    float shift = step(0.75, band) * (hash(vec2(t, band)) - 0.5) * 0.25;
    vec2 p = vec2(fract(uv.x + shift), uv.y);
    float s = 0.004 + 0.02 * hash(vec2(t, 7.0));
    vec3 c = vec3(src(vec2(fract(p.x + s), p.y)).r, src(p).g, src(vec2(fract(p.x - s), p.y)).b);
    return vec4(c, 1.0);
}
"""
