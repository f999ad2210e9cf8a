/*
 * Builds a ShaderEffectRenderer that rotates the picture about the pivot (0.5, 1.0), then applies
 * zoomUv and mirrorUv before sampling.
 */
package com.fenriro.sdk.effects.ve.visual.pendulum

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * The picture swings like a pendulum hung from the top edge.
 */
class PendulumRender(drawSize: Size) : ShaderEffectRenderer(PENDULUM_SHADER, drawSize)

/**
 * The angle swings ±0.12 rad at 0.75 Hz, one full swing every 1.33 s. The rotation is applied to q
 * after x is multiplied by aspect(), and undone by dividing afterwards. The result then goes
 * through zoomUv with factor 1.15.
 */
private const val PENDULUM_SHADER = """
vec4 effect(vec2 uv)
{
    float a = 0.12 * sin(iTime * 2.0 * PI * 0.75);
    vec2 pivot = vec2(0.5, 1.0);
    vec2 q = (uv - pivot) * vec2(aspect(), 1.0);
    q = mat2(cos(a), sin(a), -sin(a), cos(a)) * q;
    vec2 p = zoomUv(q / vec2(aspect(), 1.0) + pivot, 1.15);
    return vec4(src(mirrorUv(p)), 1.0);
}
"""
