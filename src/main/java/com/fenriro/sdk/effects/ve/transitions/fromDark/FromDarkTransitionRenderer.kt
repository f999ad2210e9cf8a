/*
 * Supplies a shader transition that scales the picture's colour up from black.
 */
package com.fenriro.sdk.effects.ve.transitions.fromDark

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Starts black and fades into the picture.
 */
class FromDarkTransitionRenderer(size: Size, duration: Float) : ShaderEffectRenderer(FROM_DARK_SHADER, size, duration)

/**
 * Progress 0.5 gives smoothstep 0.5, so half brightness; alpha stays 1.
 */
private const val FROM_DARK_SHADER = """
vec4 effect(vec2 uv)
{
    return vec4(src(uv) * smoothstep(0.0, 1.0, progress()), 1.0);
}
"""
