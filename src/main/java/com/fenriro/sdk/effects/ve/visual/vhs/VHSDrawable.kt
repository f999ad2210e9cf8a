/*
 * Builds a ShaderEffectRenderer that wobbles rows sideways, splits red and blue, rolls a noisy
 * tracking band and fades the colours.
 */
package com.fenriro.sdk.effects.ve.visual.vhs

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Video tape: wobbling lines, colour fringes, a rolling tracking band and washed-out colours.
 */
class VHSDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(VHS_SHADER, drawSize)
}

/**
 * wobble sums a sine of amplitude 0.003 and a hash term per row, over 200 rows, reseeded 24 times
 * a second. Red and blue are read 0.004 to either side. The tracking band centres on fract(0.15t),
 * sweeping the full height every 6.7 s. It is 0.03 wide and replaces up to 70% of the colour with
 * noise. The last step keeps 80% saturation, scales by 0.95 and adds 0.03.
 */
private const val VHS_SHADER = """
vec4 effect(vec2 uv)
{
    float wobble = 0.003 * sin(uv.y * 40.0 + iTime * 8.0)
        + 0.002 * (hash(vec2(floor(uv.y * 200.0), floor(iTime * 24.0))) - 0.5);
    vec2 p = vec2(uv.x + wobble, uv.y);
    vec3 c = vec3(src(p + vec2(0.004, 0.0)).r, src(p).g, src(p - vec2(0.004, 0.0)).b);
    float tracking = 1.0 - smoothstep(0.0, 0.03, abs(uv.y - fract(iTime * 0.15)));
    c = mix(c, vec3(hash(uv * 300.0 + iTime)), tracking * 0.7);
    c = mix(vec3(luma(c)), c, 0.8) * 0.95 + 0.03;
    return vec4(clamp(c, 0.0, 1.0), 1.0);
}
"""
