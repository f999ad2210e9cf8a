package com.fenriro.sdk.effects.ve.visual.greyspin4

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Black and white picture that makes four quick full turns in its first two seconds.
 */
class GreySpin4Render(drawSize: Size) : ShaderEffectRenderer(GREY_SPIN4_SHADER, drawSize)

private const val GREY_SPIN4_SHADER = """
vec4 effect(vec2 uv)
{
    float spin = iTime < 2.0 ? smoothstep(0.0, 0.5, fract(iTime * 2.0)) * 2.0 * PI : 0.0;
    vec2 p = rotateUv(zoomUv(uv, 1.0 + 0.6 * sin(spin * 0.5)), spin);
    return vec4(vec3(luma(src(mirrorUv(p)))), 1.0);
}
"""
