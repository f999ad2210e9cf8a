package com.fenriro.sdk.effects.ve.transitions

/*
 * Bodies for ShaderEffectRenderer shared by several transitions. Each runs once over
 * effectDuration: progress() goes from 0 to 1, the motion is fastest in the middle, where the clips
 * change, and the last frame matches the first one.
 */

/**
 * The picture moves one full frame along ([dx], [dy]) with heavy motion blur, wrapping around.
 */
internal fun whipShader(dx: Float, dy: Float): String = """
vec4 effect(vec2 uv)
{
    float t = progress();
    float e = smoothstep(0.0, 1.0, t);
    float speed = 1.0 - abs(2.0 * t - 1.0);
    vec3 c = vec3(0.0);
    for (int i = 0; i < 16; ++i) {
        float o = e + speed * 0.15 * (float(i) / 15.0 - 0.5);
        c += src(fract(uv - vec2($dx, $dy) * o));
    }
    return vec4(c / 16.0, 1.0);
}
"""

/**
 * The picture scrolls one full frame along ([dx], [dy]), wrapping around, with a light blur.
 */
internal fun scrollShader(dx: Float, dy: Float): String = """
vec4 effect(vec2 uv)
{
    float t = progress();
    float e = smoothstep(0.0, 1.0, t);
    float speed = 1.0 - abs(2.0 * t - 1.0);
    vec3 c = vec3(0.0);
    for (int i = 0; i < 8; ++i) {
        c += src(fract(uv - vec2($dx, $dy) * (e + speed * 0.004 * float(i))));
    }
    return vec4(c / 8.0, 1.0);
}
"""

/**
 * Zoom through the picture: [inward] zooms in to 3x, cuts to the mirrored tiles at 1/3 and keeps
 * zooming in to 1x; otherwise the same outwards.
 */
internal fun zoomThroughShader(inward: Boolean): String = """
vec4 effect(vec2 uv)
{
    float t = progress();
    bool firstHalf = t < 0.5;
    float e = firstHalf ? smoothstep(0.0, 0.5, t) : smoothstep(0.5, 1.0, t);
    float far = ${if (inward) "3.0" else "1.0 / 3.0"};
    float s = firstHalf ? mix(1.0, far, e) : mix(1.0 / far, 1.0, e);
    float speed = 1.0 - abs(2.0 * t - 1.0);
    vec3 c = vec3(0.0);
    for (int i = 0; i < 8; ++i) {
        c += src(mirrorUv(zoomUv(uv, s * (1.0 + speed * 0.04 * float(i)))));
    }
    return vec4(c / 8.0, 1.0);
}
"""

/**
 * One full turn ([direction] 1 counter-clockwise, -1 clockwise) around the centre, zoomed by
 * [zoom] at the middle (above 1 in, below 1 out onto mirrored tiles), with a rotational blur.
 */
internal fun rotationShader(direction: Float, zoom: Float): String = """
vec4 effect(vec2 uv)
{
    float t = progress();
    float a = $direction * 2.0 * PI * smoothstep(0.0, 1.0, t);
    float speed = 1.0 - abs(2.0 * t - 1.0);
    float z = mix(1.0, $zoom, sin(t * PI));
    vec3 c = vec3(0.0);
    for (int i = 0; i < 8; ++i) {
        c += src(mirrorUv(rotateUv(zoomUv(uv, z), a - $direction * speed * 0.05 * float(i))));
    }
    return vec4(c / 8.0, 1.0);
}
"""

/**
 * Stretches the picture horizontally by up to 4x and back, keeping the column at [anchorX] in
 * place (0 left edge, 0.5 centre, 1 right edge); [stretchY] also stretches it vertically by up to
 * 2.5x.
 */
internal fun stretchShader(anchorX: Float, stretchY: Boolean): String = """
vec4 effect(vec2 uv)
{
    float k = sin(progress() * PI);
    vec2 s = vec2(1.0 + 3.0 * k, ${if (stretchY) "1.0 + 1.5 * k" else "1.0"});
    vec2 anchor = vec2($anchorX, 0.5);
    vec3 c = vec3(0.0);
    for (int i = 0; i < 6; ++i) {
        vec2 si = s * (1.0 + k * 0.03 * float(i));
        c += src(mirrorUv((uv - anchor) / si + anchor));
    }
    return vec4(c / 6.0, 1.0);
}
"""
