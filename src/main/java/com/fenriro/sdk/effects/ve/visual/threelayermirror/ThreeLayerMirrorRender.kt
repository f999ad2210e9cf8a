package com.fenriro.sdk.effects.ve.visual.threelayermirror

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Three side-by-side strips of the picture's middle third, the outer two mirrored.
 */
class ThreeLayerMirrorRender(drawSize: Size) : ShaderEffectRenderer(THREE_LAYER_MIRROR_SHADER, drawSize)

private const val THREE_LAYER_MIRROR_SHADER = """
vec4 effect(vec2 uv)
{
    float x = fract(uv.x * 3.0) / 3.0 + 1.0 / 3.0;
    if (floor(uv.x * 3.0) != 1.0) {
        x = 1.0 - x;
    }
    return vec4(src(vec2(x, uv.y)), 1.0);
}
"""
