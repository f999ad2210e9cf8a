/*
 * Builds one GLSL ES 3.0 fragment program per effect by placing the effect body between a shared
 * header of uniforms and helpers and a main that writes effect(v_texCoord) to the output; the base
 * renderer compiles it with the pass-through vertex shader, and setupRender then feeds in the size
 * and duration.
 */
package com.fenriro.sdk.effects.ve

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * One full-screen pass for the effects of this module. [effectBody] defines
 * `vec4 effect(vec2 uv)`; the shared header gives it iChannel0 (the frame), iTime (seconds since
 * the effect started), iResolution (draw size in pixels), effectDuration (seconds, transitions
 * only) and the helpers below.
 */
open class ShaderEffectRenderer(
    effectBody: String,
    private val drawSize: Size,
    private val effectDuration: Float = 0F
) : AdaptiveVisualEffectRenderer(
    EFFECT_VERTEX_SHADER,
    EFFECT_FRAGMENT_HEADER + effectBody + EFFECT_FRAGMENT_MAIN,
    drawSize
) {

    /**
     * Looked up once, after the base constructor has linked the program; a uniform the body never
     * uses may be dropped and give -1, which glUniform calls ignore.
     */
    private val uniformResolution = GLES20.glGetUniformLocation(mProgramHandle, "iResolution")
    private val uniformDuration = GLES20.glGetUniformLocation(mProgramHandle, "effectDuration")

    override fun setupRender(time: Float) {
        GLES20.glUniform2f(uniformResolution, drawSize.width.toFloat(), drawSize.height.toFloat())
        // With the default 0, progress() divides by 0.001 instead, so it reaches 1 after 1 ms; at
        // iTime 0.0005 it is 0.5.
        GLES20.glUniform1f(uniformDuration, effectDuration)
    }
}

const val EFFECT_VERTEX_SHADER = """#version 300 es
in vec4 position;
in vec2 texCoord;
out vec2 v_texCoord;
void main()
{
    gl_Position = position;
    v_texCoord = texCoord;
}
"""

/**
 * mirrorUv folds coordinates back into 0..1: 1.2 gives 0.8 and -0.3 gives 0.3.
 */
private const val EFFECT_FRAGMENT_HEADER = """#version 300 es
precision highp float;
in vec2 v_texCoord;
uniform sampler2D iChannel0;
uniform float iTime;
uniform vec2 iResolution;
uniform float effectDuration;
out vec4 frag_color;

const float PI = 3.14159265;

float hash(vec2 p) { return fract(sin(dot(p, vec2(12.9898, 78.233))) * 43758.5453); }
float hash1(float n) { return fract(sin(n * 91.3458) * 47453.5453); }
float luma(vec3 c) { return dot(c, vec3(0.299, 0.587, 0.114)); }
vec3 src(vec2 uv) { return texture(iChannel0, uv).rgb; }
vec2 mirrorUv(vec2 uv) { return abs(mod(uv + 1.0, 2.0) - 1.0); }
float aspect() { return iResolution.y > 0.0 ? iResolution.x / iResolution.y : 1.0; }
float progress() { return clamp(iTime / max(effectDuration, 0.001), 0.0, 1.0); }
vec2 rotateUv(vec2 uv, float a)
{
    vec2 p = (uv - 0.5) * vec2(aspect(), 1.0);
    p = mat2(cos(a), sin(a), -sin(a), cos(a)) * p;
    return p / vec2(aspect(), 1.0) + 0.5;
}
vec2 zoomUv(vec2 uv, float scale) { return (uv - 0.5) / scale + 0.5; }
vec3 hueShift(vec3 c, float a)
{
    const vec3 k = vec3(0.57735);
    float ca = cos(a);
    return c * ca + cross(k, c) * sin(a) + k * dot(k, c) * (1.0 - ca);
}
vec3 blurDir(vec2 uv, vec2 dir)
{
    vec3 c = vec3(0.0);
    for (int i = -4; i <= 4; ++i) {
        c += src(mirrorUv(uv + dir * float(i) / 4.0));
    }
    return c / 9.0;
}
"""

/**
 * Appended last, so effect and any uniforms a body declares come before main.
 */
private const val EFFECT_FRAGMENT_MAIN = """
void main()
{
    frag_color = effect(v_texCoord);
}
"""
