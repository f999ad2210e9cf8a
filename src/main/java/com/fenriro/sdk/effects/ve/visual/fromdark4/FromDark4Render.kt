package com.fenriro.sdk.effects.ve.visual.fromdark4

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Four beats in the first two seconds, each rising out of black; after that the picture stays plain.
 */
class FromDark4Render(drawSize: Size) : ShaderEffectRenderer(FROM_DARK4_SHADER, drawSize)

private const val FROM_DARK4_SHADER = """
vec4 effect(vec2 uv)
{
    float t = iTime < 2.0 ? fract(iTime * 2.0) : 1.0;
    return vec4(src(uv) * smoothstep(0.0, 0.6, t), 1.0);
}
"""
