/*
 * Supplies, through createEffectRenderer, a ShaderEffectRenderer running GLSL whose random pattern
 * changes 20 times a second: thin rows of the picture shift sideways together, and a 12 by 24
 * block grid turns some blocks to random colour or rotates their channels.
 */
package com.fenriro.sdk.effects.ve.visual.glitch

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Line jitter with scattered blocks of noise and swapped colour channels.
 */
class Glitch2Drawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(GLITCH2_SHADER, drawSize)
}

/**
 * t steps 20 times a second, so every hash holds for 0.05 s. Jitter is (hash − 0.5) × 0.03 and is
 * zero for the whole step unless hash(vec2(t, 3.0)) ≥ 0.6. The n > 0.97 test must come first,
 * because the else-if order means a block that passes it never reaches the 0.93 branch. If the two
 * tests were swapped, every block above 0.93 would only swap channels, and no block would get a
 * random colour.
 */
private const val GLITCH2_SHADER = """
vec4 effect(vec2 uv)
{
    float t = floor(iTime * 20.0);
    float line = floor(uv.y * max(iResolution.y, 4.0) / 4.0);
    float jitter = (hash(vec2(line, t)) - 0.5) * 0.03 * step(0.6, hash(vec2(t, 3.0)));
    vec2 p = vec2(fract(uv.x + jitter), uv.y);
    vec3 c = src(p);
    vec2 block = floor(uv * vec2(12.0, 24.0));
    float n = hash(block + t);
    if (n > 0.97) {
        c = vec3(hash(block + 1.0 + t), hash(block + 2.0 + t), hash(block + 3.0 + t));
    } else if (n > 0.93) {
        c = c.gbr;
    }
    return vec4(c, 1.0);
}
"""
