/*
 * Builds a ShaderEffectRenderer that smears colour, sometimes jumps the picture vertically, adds
 * scan lines and fills the low-y edge with noise.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Worn video tape: smeared colours, vertical jumps, scan lines and a noisy band at the bottom.
 */
class VHS2Drawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(VHS2_SHADER, drawSize)
}

/**
 * t steps 24 times a second. When hash1(t) ≥ 0.96, the whole step samples 0.05 higher, wrapped by
 * fract. Red and blue are blurred samples 0.007 to either side of green. bottom rises from 0 at
 * uv.y 0.08 to 1 at uv.y 0, replacing up to 80% of each row with noise. The scan lines multiply by
 * 0.8 to 1.0.
 */
private const val VHS2_SHADER = """
vec4 effect(vec2 uv)
{
    float t = floor(iTime * 24.0);
    vec2 p = vec2(uv.x, fract(uv.y + step(0.96, hash1(t)) * 0.05));
    p.x += 0.006 * sin(p.y * 25.0 + iTime * 3.0);
    vec3 c = vec3(
        blurDir(p + vec2(0.007, 0.0), vec2(0.01, 0.0)).r,
        src(p).g,
        blurDir(p - vec2(0.007, 0.0), vec2(0.01, 0.0)).b
    );
    float bottom = 1.0 - smoothstep(0.0, 0.08, uv.y);
    c = mix(c, vec3(hash(vec2(floor(uv.y * iResolution.y), t))), bottom * 0.8);
    c *= 0.9 + 0.1 * sin(uv.y * iResolution.y * 1.5);
    return vec4(clamp(c, 0.0, 1.0), 1.0);
}
"""
