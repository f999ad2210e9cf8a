package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * A zoom-blur burst at the start of every second that settles back to the sharp picture.
 */
class Transition1Drawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(TRANSITION1_SHADER, drawSize)
}

private const val TRANSITION1_SHADER = """
vec4 effect(vec2 uv)
{
    float strength = 0.15 * pow(1.0 - fract(iTime), 3.0);
    vec3 c = vec3(0.0);
    for (int i = 0; i < 10; ++i) {
        c += src(zoomUv(uv, 1.0 + strength * float(i) / 10.0));
    }
    return vec4(c / 10.0, 1.0);
}
"""
