/*
 * Builds a ShaderEffectRenderer that samples one colour per grid cell, with a cell count that
 * changes over time.
 */
package com.fenriro.sdk.effects.ve.visual.pixel

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Square pixels whose size swells and shrinks over time.
 */
class PixelDynamicDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(PIXEL_DYNAMIC_SHADER, drawSize)
}

/**
 * cells moves between 96 (at iTime 0) and 16 rows, with a period of 2π/2.5 ≈ 2.5 s. Columns are
 * cells × aspect(). Adding 0.5 samples each cell's centre. Example: with 16 rows, uv.y 0.1 gives
 * floor(1.6) = 1, so y reads 1.5/16 ≈ 0.094.
 */
private const val PIXEL_DYNAMIC_SHADER = """
vec4 effect(vec2 uv)
{
    float cells = mix(16.0, 96.0, 0.5 + 0.5 * cos(iTime * 2.5));
    vec2 grid = vec2(cells * aspect(), cells);
    return vec4(src((floor(uv * grid) + 0.5) / grid), 1.0);
}
"""
