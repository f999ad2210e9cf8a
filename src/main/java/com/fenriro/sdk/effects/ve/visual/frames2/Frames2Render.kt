/*
 * Shows the input texture as two copies stacked along the y axis, using a pass-through vertex
 * shader and a fragment shader that tiles and crops texture coordinates. The fragment shader
 * multiplies the coordinate by FRAMES_X by FRAMES_Y (1 by 2) and wraps it with fract. It then
 * squeezes the longer axis so that each tile samples only the central band of the source. The draw
 * size and both shader sources go unchanged to AdaptiveVisualEffectRenderer, which compiles and
 * draws them.
 */
package com.fenriro.sdk.effects.ve.visual.frames2

import android.util.Size
import com.fenriro.sdk.core.effects.AdaptiveVisualEffectRenderer

/**
 * Because FRAMES_X < FRAMES_Y, M is 0.5 and A is 0.25, so a tile's y from 0 to 1 maps to source y
 * from 0.25 to 0.75: at v_texCoord.y 0.75, fract(1.5) is 0.5 and the sampled row is 0.5*0.5+0.25 =
 * 0.5. Width is left whole, colour is read at mip level 0, and alpha is forced to 1. Changing
 * either define switches the #if branch.
 */
class Frames2Render(
    drawSize: Size
) :
    AdaptiveVisualEffectRenderer(
        vssSource = "#version 300 es\n" +
                "    in vec4 position;\n" +
                "    in vec2 texCoord;\n" +
                "    out vec2 v_texCoord;\n" +
                "\n" +
                "    void main()\n" +
                "    {\n" +
                "        gl_Position = position;\n" +
                "        v_texCoord = texCoord;\n" +
                "    }\n",
        fssSource = "#version 300 es\n" +
                "    precision highp float;\n" +
                "    \n" +
                "    in vec2 v_texCoord;\n" +
                "    uniform sampler2D iChannel0;\n" +
                "    uniform float iTime;\n" +
                "    \n" +
                "    out vec4 frag_color;\n" +
                "    \n" +
                "    #define FRAMES_X 1\n" +
                "    #define FRAMES_Y 2\n" +
                "    \n" +
                "    vec4 effect_frames(vec2 uv)\n" +
                "    {\n" +
                "        uv = fract(uv*vec2(float(FRAMES_X),float(FRAMES_Y)));\n" +
                "    \n" +
                "    #if FRAMES_X < FRAMES_Y\n" +
                "        const float M = float(FRAMES_X)/float(FRAMES_Y);\n" +
                "        const float A = 0.5 - 0.5*M;\n" +
                "        uv.y = uv.y*M +A;\n" +
                "    #else\n" +
                "        const float M = float(FRAMES_Y)/float(FRAMES_X);\n" +
                "        const float A = 0.5 - 0.5*M;\n" +
                "        uv.x = uv.x*M + A;\n" +
                "    #endif\n" +
                "    \n" +
                "        vec3 c = textureLod( iChannel0, uv, 0. ).xyz;\n" +
                "    \n" +
                "        return vec4(c, 1.);\n" +
                "    }\n" +
                "    \n" +
                "    void main()\n" +
                "    {\n" +
                "        frag_color = effect_frames(v_texCoord);\n" +
                "    }\n",
        drawSize = drawSize
    )
