/*
 * Supplies an old-film effect whose random values change 24 times a second.
 */
package com.fenriro.sdk.effects.ve.visual.film

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Old film reel: sepia, grain, gate weave, flicker, an occasional scratch and dark corners.
 */
class FilmRender(drawSize: Size) : ShaderEffectRenderer(FILM_SHADER, drawSize)

/**
 * t is the frame index, and hash1 with different offsets gives separate per-frame values for
 * jitter, scratch position and flicker. step(0.6, ...) shows the scratch only on frames whose hash
 * is at least 0.6.
 */
private const val FILM_SHADER = """
vec4 effect(vec2 uv)
{
    float t = floor(iTime * 24.0);
    vec3 c = vec3(luma(src(uv + vec2(0.0, (hash1(t) - 0.5) * 0.004)))) * vec3(1.07, 0.95, 0.78);
    c += (hash(uv * 500.0 + t) - 0.5) * 0.12;
    float scratch = 1.0 - smoothstep(0.0, 0.0015, abs(uv.x - hash1(t + 4.0)));
    c *= 1.0 - 0.5 * step(0.6, hash1(t + 5.0)) * scratch;
    c *= 0.9 + 0.1 * hash1(t + 8.0);
    vec2 v = uv - 0.5;
    c *= 1.0 - 1.2 * dot(v, v);
    return vec4(clamp(c, 0.0, 1.0), 1.0);
}
"""
