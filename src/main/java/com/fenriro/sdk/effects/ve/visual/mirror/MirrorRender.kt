package com.fenriro.sdk.effects.ve.visual.mirror

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * The left half of the picture, mirrored onto the right half.
 */
class MirrorRender(drawSize: Size) : ShaderEffectRenderer(MIRROR_SHADER, drawSize)

private const val MIRROR_SHADER = """
vec4 effect(vec2 uv)
{
    return vec4(src(vec2(0.5 - abs(uv.x - 0.5), uv.y)), 1.0);
}
"""
