/*
 * Supplies a shader transition that scales along a sine curve while averaging eight samples into a
 * zoom blur.
 */
package com.fenriro.sdk.effects.ve.transitions.retractionplus

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * The picture shrinks to half size among mirrored copies and grows back.
 */
class RetractionPlusTransitionRenderer(size: Size, duration: Float) : ShaderEffectRenderer(RETRACTION_PLUS_SHADER, size, duration)

/**
 * s runs 1 to 0.5 to 1; speed is 0 at the ends and 1 at progress 0.5, where the eighth sample's
 * scale grows by 14% (1 + 0.02 × 7).
 */
private const val RETRACTION_PLUS_SHADER = """
vec4 effect(vec2 uv)
{
    float t = progress();
    float s = 1.0 - 0.5 * sin(t * PI);
    float speed = 1.0 - abs(2.0 * t - 1.0);
    vec3 c = vec3(0.0);
    for (int i = 0; i < 8; ++i) {
        c += src(mirrorUv(zoomUv(uv, s * (1.0 + speed * 0.02 * float(i)))));
    }
    return vec4(c / 8.0, 1.0);
}
"""
