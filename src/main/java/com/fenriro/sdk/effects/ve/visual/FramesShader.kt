package com.fenriro.sdk.effects.ve.visual

/**
 * Body for the AutoCut frames effects: the source tiled [framesX] by [framesY] times. Each tile
 * samples the middle part of the source along its longer axis, so the picture is cropped rather
 * than squashed (the same rule as Frames2Render).
 */
internal fun framesShader(framesX: Int, framesY: Int): String = """
vec4 effect(vec2 uv)
{
    const vec2 n = vec2(${framesX}.0, ${framesY}.0);
    uv = fract(uv * n);
    if (n.x < n.y) {
        uv.y = uv.y * (n.x / n.y) + 0.5 - 0.5 * (n.x / n.y);
    } else {
        uv.x = uv.x * (n.y / n.x) + 0.5 - 0.5 * (n.y / n.x);
    }
    return vec4(textureLod(iChannel0, uv, 0.0).rgb, 1.0);
}
"""
