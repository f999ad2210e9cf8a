package com.fenriro.sdk.effects.ve.transitions.blink

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Eyelids close from the top and bottom, stay shut for a moment at the middle and open again.
 */
class BlinkTransitionRenderer(size: Size, duration: Float) : ShaderEffectRenderer(BLINK_SHADER, size, duration)

private const val BLINK_SHADER = """
vec4 effect(vec2 uv)
{
    float closed = 1.0 - smoothstep(0.0, 0.15, abs(progress() - 0.5));
    float open = 0.5 * (1.0 - closed);
    float visible = 1.0 - smoothstep(open - 0.03, open, abs(uv.y - 0.5));
    return vec4(src(uv) * visible, 1.0);
}
"""
