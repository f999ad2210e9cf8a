package com.fenriro.sdk.effects.ve.visual.acid

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Waves the picture and turns its hue with time and with the distance from the centre.
 */
class AcidDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(ACID_SHADER, drawSize)
}

private const val ACID_SHADER = """
vec4 effect(vec2 uv)
{
    vec2 p = uv + 0.012 * vec2(sin(uv.y * 18.0 + iTime * 5.0), cos(uv.x * 18.0 + iTime * 4.0));
    vec3 c = src(mirrorUv(p));
    float a = iTime * 2.5 + length(uv - 0.5) * 8.0;
    return vec4(clamp(hueShift(c * 1.2, a), 0.0, 1.0), 1.0);
}
"""
