/*
 * Builds a ShaderEffectRenderer that, on some of its ten steps per second, shifts, enlarges and
 * colour-splits the picture.
 */
package com.fenriro.sdk.effects.ve.visual.twitch

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Nervous camera: on random frames the picture jumps, zooms and splits its colours.
 */
class TwitchDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(TWITCH_SHADER, drawSize)
}

/**
 * on is 1 when hash1(t) ≥ 0.55 and 0 otherwise. Every effect term is multiplied by on, so on an
 * off step the offset is 0, the zoom factor is 1 and the split is 0. When on, the offset is (hash
 * − 0.5) × 0.08 per axis and the zoom factor is 1 + 0.15 × hash. Red and blue are read 0.01 to
 * either side.
 */
private const val TWITCH_SHADER = """
vec4 effect(vec2 uv)
{
    float t = floor(iTime * 10.0);
    float on = step(0.55, hash1(t));
    vec2 off = (vec2(hash1(t + 1.0), hash1(t + 2.0)) - 0.5) * 0.08 * on;
    vec2 p = zoomUv(uv, 1.0 + 0.15 * on * hash1(t + 3.0)) + off;
    vec2 s = vec2(0.01 * on, 0.0);
    return vec4(src(mirrorUv(p + s)).r, src(mirrorUv(p)).g, src(mirrorUv(p - s)).b, 1.0);
}
"""
