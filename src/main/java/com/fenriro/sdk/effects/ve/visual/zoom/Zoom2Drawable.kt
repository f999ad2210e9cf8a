/*
 * Builds a ShaderEffectRenderer that averages eight zoomed samples whose spread jumps up and
 * decays 1.5 times a second.
 */
package com.fenriro.sdk.effects.ve.visual.zoom

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * A blurred zoom punch one and a half times a second.
 */
class Zoom2Drawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(ZOOM2_SHADER, drawSize)
}

/**
 * punch falls from 1 to 0 over each 0.67 s cycle, fastest at first: halfway through it is (0.5)^4
 * = 0.0625. Tap i uses the factor 1 + 0.25 × punch × (1 − 0.05i), so at the start of a cycle the
 * taps run from 1.25 down to about 1.16.
 */
private const val ZOOM2_SHADER = """
vec4 effect(vec2 uv)
{
    float punch = pow(1.0 - fract(iTime * 1.5), 4.0);
    vec3 c = vec3(0.0);
    for (int i = 0; i < 8; ++i) {
        c += src(zoomUv(uv, 1.0 + 0.25 * punch * (1.0 - float(i) * 0.05)));
    }
    return vec4(c / 8.0, 1.0);
}
"""
