/*
 * Supplies a full-frame CRT look as one shader run through ShaderEffectRenderer.
 */
package com.fenriro.sdk.effects.ve.visual.cathode

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Old cathode-ray screen: bulged glass, colour fringes, scan lines, an RGB mask and dark corners.
 */
class CathodeDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(CATHODE_SHADER, drawSize)
}

/**
 * Bulge: at the corner c=(1,1), dot(c,c)=2, so coordinates grow by 12%, leave 0..1 and return
 * black. Red and blue are sampled 0.002 to either side. The scan-line sine repeats every six pixel
 * rows, and max keeps lines at least 1. gl_FragCoord.x mod 3 picks which channel is boosted.
 */
private const val CATHODE_SHADER = """
vec4 effect(vec2 uv)
{
    vec2 c = uv * 2.0 - 1.0;
    c *= 1.0 + 0.06 * dot(c, c);
    vec2 p = c * 0.5 + 0.5;
    if (p.x < 0.0 || p.x > 1.0 || p.y < 0.0 || p.y > 1.0) {
        return vec4(0.0, 0.0, 0.0, 1.0);
    }
    vec3 col = vec3(src(p + vec2(0.002, 0.0)).r, src(p).g, src(p - vec2(0.002, 0.0)).b);
    float lines = max(iResolution.y, 3.0) / 3.0;
    col *= 0.75 + 0.25 * sin(p.y * lines * PI + iTime * 10.0);
    float m = mod(gl_FragCoord.x, 3.0);
    col *= vec3(m < 1.0 ? 1.15 : 0.9, (m >= 1.0 && m < 2.0) ? 1.15 : 0.9, m >= 2.0 ? 1.15 : 0.9);
    col *= 1.0 - 0.18 * dot(c, c);
    col *= 0.96 + 0.04 * sin(iTime * 50.0);
    return vec4(clamp(col, 0.0, 1.0), 1.0);
}
"""
