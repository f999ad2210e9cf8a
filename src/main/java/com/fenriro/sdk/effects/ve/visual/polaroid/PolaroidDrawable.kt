/*
 * Builds a ShaderEffectRenderer that paints an off-white margin and tones the picture inside it.
 */
package com.fenriro.sdk.effects.ve.visual.polaroid

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Instant photo: a white frame with a wider bottom edge, warm faded colours and dark corners.
 */
class PolaroidDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(POLAROID_SHADER, drawSize)
}

/**
 * The side margin is 0.05 of the width. The top and bottom margins are 0.05 × aspect(), with the
 * low-y margin tripled. Pixels in the margin return early without sampling. Inside, the shader
 * keeps 75% saturation, applies a warm gain and lift, then a vignette 1 − 0.5|v|². At a corner,
 * |v|² = 0.5, which darkens by 25%.
 */
private const val POLAROID_SHADER = """
vec4 effect(vec2 uv)
{
    vec2 border = vec2(0.05, 0.05 * aspect());
    vec2 lo = vec2(border.x, border.y * 3.0);
    vec2 hi = 1.0 - border;
    if (uv.x < lo.x || uv.y < lo.y || uv.x > hi.x || uv.y > hi.y) {
        return vec4(0.96, 0.95, 0.92, 1.0);
    }
    vec3 c = src(uv);
    c = mix(vec3(luma(c)), c, 0.75);
    c = c * vec3(1.08, 1.0, 0.86) + vec3(0.06, 0.04, 0.0);
    vec2 v = uv - 0.5;
    c *= 1.0 - 0.5 * dot(v, v);
    return vec4(clamp(c, 0.0, 1.0), 1.0);
}
"""
