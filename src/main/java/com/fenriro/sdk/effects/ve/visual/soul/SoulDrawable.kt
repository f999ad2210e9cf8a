package com.fenriro.sdk.effects.ve.visual.soul

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Out-of-body echo: a brighter copy grows out of the picture and fades, a little faster than once a second.
 */
class SoulDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(SOUL_SHADER, drawSize)
}

private const val SOUL_SHADER = """
vec4 effect(vec2 uv)
{
    float t = fract(iTime * 1.25);
    vec3 c = src(uv);
    vec3 ghost = src(zoomUv(uv, 1.0 + 0.5 * t));
    return vec4(mix(c, max(c, ghost * 1.2), 0.6 * (1.0 - t)), 1.0);
}
"""
