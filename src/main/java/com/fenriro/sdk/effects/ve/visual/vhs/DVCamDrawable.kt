/*
 * Builds a ShaderEffectRenderer that sharpens, boosts saturation, adds grain and draws a blinking
 * red dot near a corner.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Home camcorder: crisp over-sharpened picture, slight noise and a blinking red recording dot.
 */
class DVCamDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(DV_CAM_SHADER, drawSize)
}

/**
 * Sharpening adds 0.8 × (picture − horizontal blur). mix with weight 1.2 extrapolates past the
 * colour, raising saturation by 20%, and is followed by a slight blue gain. Grain adds (hash −
 * 0.5) × 0.05. The dot has radius 0.015 around (0.08, 0.94), measured with x scaled by aspect().
 * It shows during the second half of each second.
 */
private const val DV_CAM_SHADER = """
vec4 effect(vec2 uv)
{
    vec3 c = src(uv);
    c = clamp(c + (c - blurDir(uv, vec2(0.004, 0.0))) * 0.8, 0.0, 1.0);
    c = mix(vec3(luma(c)), c, 1.2) * vec3(1.02, 1.0, 1.06);
    c += (hash(uv * 400.0 + fract(iTime) * 100.0) - 0.5) * 0.05;
    vec2 recPos = (uv - vec2(0.08, 0.94)) * vec2(aspect(), 1.0);
    float rec = step(length(recPos), 0.015) * step(0.5, fract(iTime));
    c = mix(c, vec3(1.0, 0.1, 0.1), rec);
    return vec4(clamp(c, 0.0, 1.0), 1.0);
}
"""
