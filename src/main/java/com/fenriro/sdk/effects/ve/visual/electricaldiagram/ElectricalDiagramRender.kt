/*
 * Supplies an edge-detection effect that redraws the picture as glowing lines over a grid.
 */
package com.fenriro.sdk.effects.ve.visual.electricaldiagram

import android.util.Size
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer

/**
 * Circuit drawing: the picture's edges glow cyan over a dark blue grid.
 */
class ElectricalDiagramRender(drawSize: Size) : ShaderEffectRenderer(ELECTRICAL_DIAGRAM_SHADER, drawSize)

/**
 * px is one pixel step, with the resolution floored at 1 to avoid dividing by zero. gx and gy are
 * Sobel sums on luma, and their length is doubled and clamped to 0..1. The pulse sweeps between
 * 0.5 and 1 along y. Grid lines fill the last 3% of each of 20 cells across, with the vertical
 * count divided by aspect().
 */
private const val ELECTRICAL_DIAGRAM_SHADER = """
vec4 effect(vec2 uv)
{
    vec2 px = 1.0 / max(iResolution, vec2(1.0));
    float tl = luma(src(uv + px * vec2(-1.0, 1.0)));
    float tc = luma(src(uv + px * vec2(0.0, 1.0)));
    float tr = luma(src(uv + px * vec2(1.0, 1.0)));
    float ml = luma(src(uv + px * vec2(-1.0, 0.0)));
    float mr = luma(src(uv + px * vec2(1.0, 0.0)));
    float bl = luma(src(uv + px * vec2(-1.0, -1.0)));
    float bc = luma(src(uv + px * vec2(0.0, -1.0)));
    float br = luma(src(uv + px * vec2(1.0, -1.0)));
    float gx = -tl - 2.0 * ml - bl + tr + 2.0 * mr + br;
    float gy = tl + 2.0 * tc + tr - bl - 2.0 * bc - br;
    float edge = clamp(length(vec2(gx, gy)) * 2.0, 0.0, 1.0);
    float pulse = 0.75 + 0.25 * sin(iTime * 6.0 + uv.y * 20.0);
    float grid = step(0.97, fract(uv.x * 20.0)) + step(0.97, fract(uv.y * 20.0 / aspect()));
    return vec4(vec3(0.02, 0.04, 0.12) + vec3(0.0, 0.08, 0.2) * grid + vec3(0.3, 0.9, 1.0) * edge * pulse, 1.0);
}
"""
