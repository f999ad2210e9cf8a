/*
 * Builds a ShaderEffectRenderer that screen-blends a ring blur onto the picture, then adds an
 * orange spot that wanders over time.
 */
package com.fenriro.sdk.effects.ve.visual.lumiere

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Glowing highlights and a warm light leak drifting over the picture.
 */
class LumiereDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(LUMIERE_SHADER, drawSize)
}

/**
 * glow averages eight samples taken 0.01 away at 45° steps. The screen formula 1 − (1 − c)(1 − g)
 * can only lighten, and smoothstep(0.4, 1.0, luma) keeps dark areas out of the glow. The leak
 * centre swings in x with a period of about 9 s and in y about 12.6 s. exp(−6d) falls to about
 * 0.05 at distance 0.5. The final clamp is needed because the leak is added on top.
 */
private const val LUMIERE_SHADER = """
vec4 effect(vec2 uv)
{
    vec3 c = src(uv);
    vec3 glow = vec3(0.0);
    for (int i = 0; i < 8; ++i) {
        float a = float(i) * PI / 4.0;
        glow += src(mirrorUv(uv + 0.01 * vec2(cos(a), sin(a))));
    }
    glow /= 8.0;
    c = 1.0 - (1.0 - c) * (1.0 - glow * smoothstep(0.4, 1.0, luma(glow)));
    vec2 lp = vec2(0.5 + 0.45 * sin(iTime * 0.7), 0.7 + 0.25 * cos(iTime * 0.5));
    float leak = exp(-6.0 * length((uv - lp) * vec2(aspect(), 1.0)));
    c += leak * vec3(1.0, 0.6, 0.25) * 0.6;
    return vec4(clamp(c, 0.0, 1.0), 1.0);
}
"""
