/*
 * Builds a ShaderEffectRenderer that takes, per channel, the maximum of the picture and six
 * dimmed, shifted copies that circle with time.
 */
package com.fenriro.sdk.effects.ve.visual.kaleidoscope

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Prism lens: six faint copies circle around the picture and keep their brightest parts.
 */
class DSLRKaleidoscopeDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(DSLR_KALEIDOSCOPE_SHADER, drawSize)
}

/**
 * The six offsets sit 60 degrees apart on a radius of 0.18 and turn at 0.4 rad/s, with x divided
 * by aspect(). Because max keeps the brighter value and copies are scaled by 0.7, a copy shows
 * only where 0.7 × copy exceeds the current colour.
 */
private const val DSLR_KALEIDOSCOPE_SHADER = """
vec4 effect(vec2 uv)
{
    vec3 c = src(uv);
    for (int i = 0; i < 6; ++i) {
        float a = iTime * 0.4 + float(i) * PI / 3.0;
        vec2 off = 0.18 * vec2(cos(a) / aspect(), sin(a));
        c = max(c, src(mirrorUv(uv + off)) * 0.7);
    }
    return vec4(c, 1.0);
}
"""
