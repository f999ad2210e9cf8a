package com.fenriro.sdk.effects.ve.visual.revers2

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * The picture flips left to right on every half second.
 */
class Revers2Render(drawSize: Size) : ShaderEffectRenderer(REVERS2_SHADER, drawSize)

private const val REVERS2_SHADER = """
vec4 effect(vec2 uv)
{
    vec2 p = mod(floor(iTime * 2.0), 2.0) > 0.5 ? vec2(1.0 - uv.x, uv.y) : uv;
    return vec4(src(p), 1.0);
}
"""
