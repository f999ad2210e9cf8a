/*
 * Builds a ShaderEffectRenderer that passes zoomUv a factor easing between 1 and 1.12.
 */
package com.fenriro.sdk.effects.ve.visual.zoom

import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import com.fenriro.sdk.effects.ve.visual.BaseVisualEffectDrawable

/**
 * Slow zoom in and out, one breath every two seconds.
 */
class ZoomDrawable : BaseVisualEffectDrawable() {
    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(ZOOM_SHADER, drawSize)
}

/**
 * 0.5 − 0.5cos(πt) is 0 at 0 s, 1 at 1 s and 0 at 2 s. So the factor goes 1.0, 1.12, 1.0 over each
 * two-second breath.
 */
private const val ZOOM_SHADER = """
vec4 effect(vec2 uv)
{
    return vec4(src(zoomUv(uv, 1.0 + 0.12 * (0.5 - 0.5 * cos(iTime * PI)))), 1.0);
}
"""
