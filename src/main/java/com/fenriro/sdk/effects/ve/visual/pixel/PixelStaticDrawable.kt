/*
 * Builds a ShaderEffectRenderer that shows the picture as fixed blocks, each filled with one
 * sampled colour.
 */
package com.fenriro.sdk.effects.ve.visual.pixel

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Square pixels of a fixed size, 48 rows high.
 */
class PixelStaticDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(PIXEL_STATIC_SHADER, drawSize)
}

/**
 * The grid has 48 rows and 48 × aspect() columns, and (floor + 0.5)/grid picks each cell's centre.
 * Example: uv.y 0.50 and 0.52 both floor to row 24, so both read y = 24.5/48 ≈ 0.510.
 */
private const val PIXEL_STATIC_SHADER = """
vec4 effect(vec2 uv)
{
    vec2 grid = vec2(48.0 * aspect(), 48.0);
    return vec4(src((floor(uv * grid) + 0.5) / grid), 1.0);
}
"""
