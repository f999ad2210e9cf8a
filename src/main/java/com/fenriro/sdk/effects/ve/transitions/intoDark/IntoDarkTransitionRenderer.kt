/*
 * Supplies a shader transition that scales the picture's colour down to black.
 */
package com.fenriro.sdk.effects.ve.transitions.intoDark

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Fades the picture out to black.
 */
class IntoDarkTransitionRenderer(size: Size, duration: Float) : ShaderEffectRenderer(INTO_DARK_SHADER, size, duration)

/**
 * The factor is one minus the eased progress: 0 shows the picture and 1 is black.
 */
private const val INTO_DARK_SHADER = """
vec4 effect(vec2 uv)
{
    return vec4(src(uv) * (1.0 - smoothstep(0.0, 1.0, progress())), 1.0);
}
"""
