/*
 * Supplies an effect that adds 24 glowing dots, each with its own position, drift and blink taken
 * from hash1.
 */
package com.fenriro.sdk.effects.ve.visual.fireflies

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Glowing fireflies drift and blink over a slightly darkened picture.
 */
class FirefliesRender(drawSize: Size) : ShaderEffectRenderer(FIREFLIES_SHADER, drawSize)

/**
 * x is scaled by aspect() before measuring distance. Each dot adds a tight core, exp(-90d), and a
 * wide halo, exp(-18d), both times a blink from 0 to 1. The sum is clamped.
 */
private const val FIREFLIES_SHADER = """
vec4 effect(vec2 uv)
{
    vec3 c = src(uv) * 0.85;
    vec2 a = vec2(aspect(), 1.0);
    for (int i = 0; i < 24; ++i) {
        float fi = float(i);
        vec2 pos = vec2(hash1(fi), hash1(fi + 31.0));
        pos += 0.08 * vec2(sin(iTime * (0.6 + hash1(fi + 7.0)) + fi), cos(iTime * (0.5 + hash1(fi + 13.0)) + fi * 1.7));
        float d = length((uv - pos) * a);
        float blink = 0.5 + 0.5 * sin(iTime * 3.0 + fi * 2.3);
        c += (vec3(1.0, 0.85, 0.35) * exp(-d * 90.0) * 1.5 + vec3(1.0, 0.7, 0.2) * exp(-d * 18.0) * 0.15) * blink;
    }
    return vec4(clamp(c, 0.0, 1.0), 1.0);
}
"""
