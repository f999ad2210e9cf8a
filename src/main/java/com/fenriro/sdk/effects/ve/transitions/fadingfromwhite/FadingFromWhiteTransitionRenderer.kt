/*
 * Supplies a shader transition that blends pure white into the source picture.
 */
package com.fenriro.sdk.effects.ve.transitions.fadingfromwhite

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Starts white and fades into the picture.
 */
class FadingFromWhiteTransitionRenderer(size: Size, duration: Float) : ShaderEffectRenderer(FADING_FROM_WHITE_SHADER, size, duration)

/**
 * smoothstep eases the blend: progress 0 gives white, 0.5 an even mix and 1 the picture.
 */
private const val FADING_FROM_WHITE_SHADER = """
vec4 effect(vec2 uv)
{
    return vec4(mix(vec3(1.0), src(uv), smoothstep(0.0, 1.0, progress())), 1.0);
}
"""
