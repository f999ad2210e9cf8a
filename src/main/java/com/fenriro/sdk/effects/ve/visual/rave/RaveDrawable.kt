/*
 * Builds a ShaderEffectRenderer that picks a new tint on each half-second beat, pulses the zoom
 * and flashes.
 */
package com.fenriro.sdk.effects.ve.visual.rave

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Party lights: a new colour wash on every beat with a zoom pulse and a flash.
 */
class RaveDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(RAVE_SHADER, drawSize)
}

/**
 * beat runs from 0 to 1 every 0.5 s. hash1 of the beat index seeds three cosines 0.33 turns apart,
 * giving the tint. The zoom factor falls from 1.08 to 1 across the beat. The flash pow(1 − beat,
 * 8) is 1 at the beat and 0.0039 halfway through.
 */
private const val RAVE_SHADER = """
vec4 effect(vec2 uv)
{
    float beat = fract(iTime * 2.0);
    vec3 tint = 0.5 + 0.5 * cos(2.0 * PI * (hash1(floor(iTime * 2.0)) + vec3(0.0, 0.33, 0.67)));
    vec3 c = src(zoomUv(uv, 1.0 + 0.08 * (1.0 - beat)));
    c = mix(c, c * tint * 1.6, 0.7);
    c += tint * 0.35 * pow(1.0 - beat, 8.0);
    return vec4(clamp(c, 0.0, 1.0), 1.0);
}
"""
