package com.fenriro.sdk.effects.ve.visual.blackwhiteflash

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * A white flash on every half second; the beats alternate between black and white and colour.
 */
class BlackWhiteFlashRender(drawSize: Size) : ShaderEffectRenderer(BLACK_WHITE_FLASH_SHADER, drawSize)

private const val BLACK_WHITE_FLASH_SHADER = """
vec4 effect(vec2 uv)
{
    vec3 c = src(uv);
    if (mod(floor(iTime * 2.0), 2.0) < 1.0) {
        c = vec3(luma(c));
    }
    return vec4(mix(c, vec3(1.0), pow(1.0 - fract(iTime * 2.0), 8.0)), 1.0);
}
"""
