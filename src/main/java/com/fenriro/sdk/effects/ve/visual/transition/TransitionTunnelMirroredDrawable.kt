/*
 * Builds a ShaderEffectRenderer that zooms into a picture nested inside itself at half size,
 * flipping left and right at each level.
 */
package com.fenriro.sdk.effects.ve.visual.transition

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Endless zoom into nested copies of the picture, every other copy mirrored.
 */
class TransitionTunnelMirroredDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(TRANSITION_TUNNEL_MIRRORED_SHADER, drawSize)
}

/**
 * q starts centred and its scale shrinks from 1 to 0.25 over each 4 s cycle. The loop doubles q
 * while it lies inside the half-size square, toggling flip on each pass, and six passes cap the
 * depth. Example: q = (0.1, 0) becomes 0.2, then 0.4, and stops after two flips, so it is not
 * mirrored.
 */
private const val TRANSITION_TUNNEL_MIRRORED_SHADER = """
vec4 effect(vec2 uv)
{
    // Two nesting levels per cycle, so the mirroring lines up when the zoom wraps around.
    vec2 q = (uv - 0.5) * exp2(-2.0 * fract(iTime * 0.25));
    float flip = 1.0;
    for (int i = 0; i < 6; ++i) {
        if (max(abs(q.x), abs(q.y)) >= 0.25) {
            break;
        }
        q *= 2.0;
        flip = -flip;
    }
    q.x *= flip;
    return vec4(src(q + 0.5), 1.0);
}
"""
