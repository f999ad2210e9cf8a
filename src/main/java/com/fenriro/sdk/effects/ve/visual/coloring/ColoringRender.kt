/*
 * Supplies a duotone effect in which each pixel's luma blends a dark colour into a light one.
 */
package com.fenriro.sdk.effects.ve.visual.coloring

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Two-tone colouring whose pair of colours changes on every half second.
 */
class ColoringRender(drawSize: Size) : ShaderEffectRenderer(COLORING_SHADER, drawSize)

/**
 * k steps every half second; hash1(k) and hash1(k + 5) pick two hues by a cosine formula. The dark
 * one is cut to 30%, and the light one is pushed 30% toward white.
 */
private const val COLORING_SHADER = """
vec4 effect(vec2 uv)
{
    float l = luma(src(uv));
    float k = floor(iTime * 2.0);
    vec3 dark = 0.5 + 0.5 * cos(2.0 * PI * (hash1(k) + vec3(0.0, 0.33, 0.67)));
    vec3 light = 0.5 + 0.5 * cos(2.0 * PI * (hash1(k + 5.0) + vec3(0.0, 0.33, 0.67)));
    return vec4(mix(dark * 0.3, mix(light, vec3(1.0), 0.3), l), 1.0);
}
"""
