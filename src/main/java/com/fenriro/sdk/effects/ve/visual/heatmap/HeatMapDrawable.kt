/*
 * Builds a ShaderEffectRenderer that replaces each pixel with a false colour chosen from its
 * clamped luma.
 */
package com.fenriro.sdk.effects.ve.visual.heatmap

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Thermal camera look: brightness mapped from blue (dark) through green to red (bright).
 */
class HeatMapDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(HEAT_MAP_SHADER, drawSize)
}

/**
 * Each channel is a tent 1.5 − |4l − k| clipped to 0..1, peaking at k = 3, 2 and 1 for red, green
 * and blue. Example: l = 0.5 gives (0.5, 1.5, 0.5), clipped to (0.5, 1, 0.5). l = 0 gives (0, 0,
 * 0.5).
 */
private const val HEAT_MAP_SHADER = """
vec4 effect(vec2 uv)
{
    float l = clamp(luma(src(uv)), 0.0, 1.0);
    vec3 heat = vec3(1.5 - abs(4.0 * l - 3.0), 1.5 - abs(4.0 * l - 2.0), 1.5 - abs(4.0 * l - 1.0));
    return vec4(clamp(heat, 0.0, 1.0), 1.0);
}
"""
