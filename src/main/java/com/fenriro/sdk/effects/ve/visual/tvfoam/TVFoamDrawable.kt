/*
 * Builds a ShaderEffectRenderer that mixes changing noise into the picture and dims a horizontal
 * bar that rolls over it.
 */
package com.fenriro.sdk.effects.ve.visual.tvfoam

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Analogue TV snow over the picture with a rolling dark bar.
 */
class TVFoamDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(TV_FOAM_SHADER, drawSize)
}

/**
 * Noise is hashed per 2 × 2 block of iResolution units, is reseeded 30 times a second and takes
 * 40% of the colour. bar is 0 within 0.02 of the line where fract(uv.y − 0.3t) = 0.5, cutting
 * brightness to 0.8. It reaches 1 at 0.1 away. The bar rolls one full height every 3.3 s.
 */
private const val TV_FOAM_SHADER = """
vec4 effect(vec2 uv)
{
    vec3 c = src(uv);
    float n = hash(floor(uv * iResolution / 2.0) + floor(iTime * 30.0));
    float bar = smoothstep(0.0, 0.08, abs(fract(uv.y - iTime * 0.3) - 0.5) - 0.02);
    c = mix(vec3(n), c, 0.6);
    c *= 0.8 + 0.2 * bar;
    return vec4(c, 1.0);
}
"""
