/*
 * Supplies a visual effect whose shader flashes and zooms twice a second.
 */
package com.fenriro.sdk.effects.ve.visual.flash

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Two white flashes a second, each with a small zoom kick.
 */
class FlashDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(FLASH_SHADER, drawSize)
}

/**
 * f falls from 1 to 0 over each half second by the sixth power: a quarter of the way in, f = 0.5^6
 * ≈ 0.016. At f = 1 the picture zooms 4% and is 85% white.
 */
private const val FLASH_SHADER = """
vec4 effect(vec2 uv)
{
    float f = pow(1.0 - fract(iTime * 2.0), 6.0);
    vec3 c = src(zoomUv(uv, 1.0 + 0.04 * f));
    return vec4(mix(c, vec3(1.0), 0.85 * f), 1.0);
}
"""
