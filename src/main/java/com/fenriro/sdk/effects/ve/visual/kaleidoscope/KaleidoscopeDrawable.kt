/*
 * Builds a ShaderEffectRenderer that folds the picture around its centre into eight mirrored
 * wedges, turning at 0.3 rad/s.
 */
package com.fenriro.sdk.effects.ve.visual.kaleidoscope

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Eight mirrored slices around the centre, slowly turning.
 */
class KaleidoscopeDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(KALEIDOSCOPE_SHADER, drawSize)
}

/**
 * seg is 45 degrees. mod brings the angle into one wedge, and abs(a − seg/2) folds it so that
 * neighbouring wedges mirror each other. Example at iTime 0: an angle of 40° becomes |40 − 22.5| =
 * 17.5°. x is multiplied by aspect() before the fold and divided after it, so r is measured in the
 * same scaled units.
 */
private const val KALEIDOSCOPE_SHADER = """
vec4 effect(vec2 uv)
{
    vec2 p = (uv - 0.5) * vec2(aspect(), 1.0);
    float r = length(p);
    float seg = 2.0 * PI / 8.0;
    float a = mod(atan(p.y, p.x) + iTime * 0.3, seg);
    a = abs(a - seg * 0.5);
    p = r * vec2(cos(a), sin(a));
    return vec4(src(mirrorUv(p / vec2(aspect(), 1.0) + 0.5)), 1.0);
}
"""
