/*
 * Renders a mirrored horizontal scroll. The fragment shader pushes x by an eased offset, folds it
 * into [0, 1] and blends eight nearby samples. The class binds the shaders through
 * AdaptiveVisualEffectRenderer and sets effectDuration on each render, and the shader uses it to
 * turn iTime into progress t, clamped to [0, 1].
 */
package com.fenriro.sdk.effects.ve.transitions.scrollmirroredright

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

class ScrollMirroredRightTransitionRenderer(
    drawSize: Size,
    private val effectDuration: Float
) : AdaptiveVisualEffectRenderer(
    VERTEX_SHADER,
    FRAGMENT_SHADER,
    drawSize
) {

    /**
     * Resolved a single time, after the superclass constructor has run, so mProgramHandle must
     * already hold the linked program. A name the shader lacks yields -1, and uploads to -1 have
     * no effect.
     */
    private val uniformDuration = GLES20.glGetUniformLocation(mProgramHandle, "effectDuration")

    override fun setupRender(time: Float) {
        // The upload lands in whichever program is bound, so this shader program must be active
        // when setupRender is called.
        GLES20.glUniform1f(uniformDuration, effectDuration)
    }
}

/**
 * FLIP_DIRECTION is defined, so uv_for_t subtracts 2*smoothstep(t) from x before the fold
 * abs(mod(uv+1,2)-1). For example, with x=0.3 and t=0.25, smoothstep gives 0.15625, so x becomes
 * -0.0125 and folds to 0.0125. At t=1 the offset is -2 and the image returns to its start. The
 * sample loop advances t by 0.005*(1-2|t-0.5|), so there is no blur at either end.
 */
const val FRAGMENT_SHADER = "#version 300 es\n" +
        "    precision highp float;\n" +
        "    \n" +
        "    in vec2 v_texCoord;\n" +
        "    uniform sampler2D iChannel0;\n" +
        "    uniform float iTime;\n" +
        "    \n" +
        "    #define SINGLE_ITERATION\n" +
        "    #define SCROLL_AXIS 0 // 1 for vertical\n" +
        "    #define FLIP_DIRECTION\n" +
        "    \n" +
        "    out vec4 frag_color;\n" +
        "    \n" +
        "    uniform float effectDuration; //sec\n" +
        "    \n" +
        "    vec2 uv_for_t( vec2 uv, float t )\n" +
        "    {\n" +
        "    #ifdef FLIP_DIRECTION\n" +
        "        uv[SCROLL_AXIS] -= 2.*smoothstep(0.,1.,t);\n" +
        "    #else\n" +
        "        uv[SCROLL_AXIS] += 2.*smoothstep(0.,1.,t);\n" +
        "    #endif\n" +
        "        return abs(mod(uv+1.,2.)-1.);\n" +
        "    }\n" +
        "    \n" +
        "    vec4 transition_scroll(vec2 uv)\n" +
        "    {\n" +
        "    #ifdef SINGLE_ITERATION\n" +
        "        float t = clamp( iTime/effectDuration, 0., 1. );\n" +
        "    #else\n" +
        "        float t = clamp( fract( iTime/(effectDuration*2.) )*2., 0., 1. );\n" +
        "    #endif\n" +
        "    \n" +
        "        const int num_samples = 8;\n" +
        "        const float dt = 0.005;\n" +
        "    \n" +
        "        vec3 c = vec3(0.);\n" +
        "    \n" +
        "        for( int i = 0; i < num_samples; ++i )\n" +
        "        {\n" +
        "            c += textureLod( iChannel0, uv_for_t( uv, t ), 0. ).xyz;\n" +
        "            t += dt*(1.-2.*abs(t-0.5));\n" +
        "        }\n" +
        "        c *= 1./float(num_samples);\n" +
        "    \n" +
        "        return vec4(c, 1.);\n" +
        "    }\n" +
        "    \n" +
        "    void main()\n" +
        "    {\n" +
        "        frag_color = transition_scroll(v_texCoord);\n" +
        "    }\n" +
        "    "

/**
 * Forwards position untouched as gl_Position and copies texCoord into v_texCoord for the fragment
 * stage.
 */
const val VERTEX_SHADER = "#version 300 es\n" +
        "    in vec4 position;\n" +
        "    in vec2 texCoord;\n" +
        "    out vec2 v_texCoord;\n" +
        "\n" +
        "    void main()\n" +
        "    {\n" +
        "        gl_Position = position;\n" +
        "        v_texCoord = texCoord;\n" +
        "    }\n"
