package com.fenriro.sdk.effects.ve.visual.randommonochrome

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Monochrome picture tinted with a random colour four times a second, sometimes plain grey.
 */
class RandomMonochromeRender(drawSize: Size) : ShaderEffectRenderer(RANDOM_MONOCHROME_SHADER, drawSize)

private const val RANDOM_MONOCHROME_SHADER = """
vec4 effect(vec2 uv)
{
    float k = floor(iTime * 4.0);
    vec3 tint = 0.5 + 0.5 * cos(2.0 * PI * (hash1(k) + vec3(0.0, 0.33, 0.67)));
    vec3 c = vec3(luma(src(uv))) * mix(vec3(1.0), tint * 1.5, step(0.3, hash1(k + 9.0)));
    return vec4(clamp(c, 0.0, 1.0), 1.0);
}
"""
