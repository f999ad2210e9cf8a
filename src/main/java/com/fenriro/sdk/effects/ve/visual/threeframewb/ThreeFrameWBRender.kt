package com.fenriro.sdk.effects.ve.visual.threeframewb

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Three stacked bands of the picture's middle third: colour in the middle band, black and white above and below.
 */
class ThreeFrameWBRender(drawSize: Size) : ShaderEffectRenderer(THREE_FRAME_WB_SHADER, drawSize)

private const val THREE_FRAME_WB_SHADER = """
vec4 effect(vec2 uv)
{
    vec3 c = src(vec2(uv.x, fract(uv.y * 3.0) / 3.0 + 1.0 / 3.0));
    if (floor(uv.y * 3.0) != 1.0) {
        c = vec3(luma(c));
    }
    return vec4(c, 1.0);
}
"""
