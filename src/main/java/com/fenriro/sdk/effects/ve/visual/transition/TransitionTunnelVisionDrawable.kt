/*
 * Builds a ShaderEffectRenderer that keeps a sharp circle around the centre and fills the rest
 * with a dark blur.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * A circle of sharp picture narrows and widens; outside it the picture is blurred and dark.
 */
class TransitionTunnelVisionDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(TRANSITION_TUNNEL_VISION_SHADER, drawSize)
}

/**
 * t eases from 0 to 1 and back with a period of 2.5 s, so the radius shrinks from 0.9 to 0.25 and
 * returns. m is 1 inside radius − 0.15 and 0 beyond radius, with distance measured after
 * multiplying x by aspect(). Outside, two blurDir passes are averaged and scaled to 25%.
 */
private const val TRANSITION_TUNNEL_VISION_SHADER = """
vec4 effect(vec2 uv)
{
    float t = 0.5 - 0.5 * cos(iTime * PI * 0.8);
    vec2 p = (uv - 0.5) * vec2(aspect(), 1.0);
    float radius = mix(0.9, 0.25, t);
    float m = 1.0 - smoothstep(radius - 0.15, radius, length(p));
    vec3 soft = 0.5 * (blurDir(uv, vec2(0.01, 0.0)) + blurDir(uv, vec2(0.0, 0.01)));
    return vec4(mix(soft * 0.25, src(uv), m), 1.0);
}
"""
