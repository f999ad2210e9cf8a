/*
 * Builds a ShaderEffectRenderer that adds two grid layers of twinkling cross-shaped stars, scaled
 * up over light areas.
 */
package com.fenriro.sdk.effects.ve.visual.stars

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Twinkling four-pointed stars scattered over the picture, stronger on bright parts.
 */
class StarsDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(STARS_SHADER, drawSize)
}

/**
 * starLayer hashes each grid cell and draws a star only when h ≥ 0.9. The star's centre is moved
 * within the cell by pos × 0.6. The core falls off as exp(−40 × distance). Each ray is thin across
 * (rate 60) and long along (rate 8), giving one vertical and one horizontal ray. h × 60 offsets
 * each star's twinkle phase. The 14-row and 26-row layers use different seeds, so their stars do
 * not line up. The gain 0.4 + bright runs from 0.4 to 1.4 before the clamp.
 */
private const val STARS_SHADER = """
float starLayer(vec2 uv, float scale, float seed)
{
    vec2 g = uv * vec2(scale * aspect(), scale);
    vec2 cell = floor(g);
    float h = hash(cell + seed);
    if (h < 0.9) {
        return 0.0;
    }
    vec2 pos = vec2(hash(cell + seed + 1.0), hash(cell + seed + 2.0)) - 0.5;
    vec2 d = abs(fract(g) - 0.5 - pos * 0.6);
    float twinkle = 0.5 + 0.5 * sin(iTime * 6.0 + h * 60.0);
    float core = exp(-length(d) * 40.0);
    float rays = exp(-d.x * 60.0) * exp(-d.y * 8.0) + exp(-d.y * 60.0) * exp(-d.x * 8.0);
    return (core + 0.5 * rays) * twinkle;
}

vec4 effect(vec2 uv)
{
    vec3 c = src(uv);
    float s = starLayer(uv, 14.0, 3.0) + starLayer(uv, 26.0, 17.0) * 0.7;
    float bright = smoothstep(0.35, 0.9, luma(c));
    return vec4(clamp(c + vec3(1.0, 0.95, 0.85) * s * (0.4 + bright), 0.0, 1.0), 1.0);
}
"""
