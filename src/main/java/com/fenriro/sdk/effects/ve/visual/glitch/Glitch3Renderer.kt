/*
 * Applies a vertical pixel-sort glitch to a texture in three full-screen GPU passes. The first
 * pass writes each pixel's weighted brightness into a one-channel byte buffer. The second pass
 * finds each pixel's sorted vertical target inside its column run and stores it as a float. The
 * third pass fills each output pixel by searching its column for a source pixel whose target is
 * this row. Each pass reads the buffer the previous pass wrote, so the passes must run in this
 * order.
 */
package com.fenriro.sdk.effects.ve.visual.glitch

import android.opengl.GLES30
import android.opengl.GLES30.glBindFramebuffer
import android.opengl.GLES30.glClear
import android.opengl.GLES30.glGetAttribLocation
import android.opengl.GLES30.glGetUniformLocation
import android.opengl.GLES30.glUseProgram
import android.opengl.GLES30.glViewport
import com.fenriro.sdk.core.effects.BaseRenderer
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.RenderBuffer
import java.nio.FloatBuffer

/**
 * The default arguments compile the three programs, look up their locations, allocate both
 * offscreen buffers and the quad vertex buffer, so construction needs a current GL context. Later
 * defaults read earlier ones (progRank before p0Position), so their order matters. The rank buffer
 * is float because a byte channel holds only 256 levels, which is coarser than one row once rH is
 * above 256.
 */
class Glitch3Renderer @JvmOverloads constructor(
    private val rW: Int,
    private val rH: Int,
    private val progRank: Int = BnBGLUtils.loadProgram(
        """#version 300 es

    in vec3 position;
    out vec2 v_tex_coord;
    void main()
    {
        
        gl_Position = vec4(position, 1.0);
        v_tex_coord = gl_Position.xy * 0.5 + 0.5;
    }
""",
        """#version 300 es
    precision highp float;

    in vec2 v_tex_coord;
    uniform sampler2D source_texture;
    uniform vec2 u_resolution;

    out float out_rank_position;

    float brightness(vec3 color)
    {
        return dot(color, vec3(0.114, 0.587, 0.299)); // for bgr
    }

    float pixel(vec2 uv)
    {
        return texture(source_texture, uv).r;
    }

    float random(in vec2 st)
    {
        return fract(sin(dot(st.xy, vec2(12.9898,78.233))) * 43758.5453123);
    }

    bool thr(float v)
    {
        return v > 0.33;
    }

    float get_rank_position(vec2 uv)
    {
        float value = pixel(uv);
        vec2 step_xy = vec2(0.0, 1.0 / u_resolution.y);

        vec2 down = uv;
        vec2 up = uv;

        float rank = 0.0;

        for (int i = 0; i < 200; ++i) {
            down -= step_xy;
            if (down.y < 0.0) {
                down.y = 0.0;
                break;
            }

            float tmp_value = pixel(down);

            if (thr(tmp_value)) {
                break;
            }

            rank += step(value, tmp_value);
        }


        for (int i = 0; i < 200; ++i) {
            up += step_xy;
            if (up.y > 1.0) {
                break;
            }

            float tmp_value = pixel(up);

            if (thr(tmp_value)) {
                break;
            }

            rank += step(value, tmp_value);
        }

        return down.y + rank / u_resolution.y;
        return mix(down.y, down.y + rank / u_resolution.y, step(0.5, uv.x));
        //return uv.y;
    }

    void main()
    {
        out_rank_position = get_rank_position(v_tex_coord);
    }
 """
    ),

    // get rank position
    private val p0Position: Int = glGetAttribLocation(progRank, "position"),
    private val p0Sampler: Int = glGetUniformLocation(progRank, "source_texture"),
    private val p0Resolution: Int = glGetUniformLocation(progRank, "u_resolution"),


    // draw
    private val progPixelSort: Int = BnBGLUtils.loadProgram(
        """#version 300 es

    in vec3 position;
    out vec2 v_tex_coord;
    void main()
    {
        
        gl_Position = vec4(position, 1.0);
        v_tex_coord = gl_Position.xy * 0.5 + 0.5;
    }
""",
        """#version 300 es
    precision highp float;

    in vec2 v_tex_coord;
    uniform sampler2D source_texture;
    uniform sampler2D rank_position_sampler;
    uniform vec2 u_resolution;

    out vec4 frag_color;

    vec4 draw(vec2 uv)
    {
        vec2 step_xy = vec2(0.0, 1.0 / u_resolution.y);

        float a = texture(rank_position_sampler, uv).r;
        //return vec4(vec3(step(abs(a - uv.y), step_xy.y)), 1.0);

        for (int i = 0; i < 400; ++i) {
            vec2 p = uv + step_xy * vec2(0.0, float(i));
            if (p.y <= 1.0) {
                float v = texture(rank_position_sampler, p).r;
                if (abs(v - uv.y) <= step_xy.y * 2.0) {
                    return texture(source_texture, p);
                    break;
                }
            }
            
            p = uv - step_xy * vec2(0.0, float(i));
            if (p.y >= 0.0) {
                float v = texture(rank_position_sampler, p).r;
                if (abs(v - uv.y) <= step_xy.y * 2.0) {
                    return texture(source_texture, p);
                    break;
                }
            }
        }
        return texture(source_texture, uv);
        return vec4(1.0, 0.0, 1.0, 1.0);
    }

    void main()
    {
        frag_color = draw(v_tex_coord);
    }
 """
    ),

    private val p1Position: Int = glGetAttribLocation(progPixelSort, "position"),
    private val p1Sampler: Int = glGetUniformLocation(progPixelSort, "source_texture"),
    private val p1SamplerRank: Int = glGetUniformLocation(progPixelSort, "rank_position_sampler"),
    private val p1Resolution: Int = glGetUniformLocation(progPixelSort, "u_resolution"),


    // brightness calculation
    private val progBrightness: Int = BnBGLUtils.loadProgram(
        """#version 300 es

    in vec3 position;
    out vec2 v_tex_coord;
    void main()
    {
        
        gl_Position = vec4(position, 1.0);
        v_tex_coord = gl_Position.xy * 0.5 + 0.5;
    }
""",
        """#version 300 es
    precision highp float;

    in vec2 v_tex_coord;
    uniform sampler2D source_texture;

    out float frag_bright;
    void main()
    {
        frag_bright = dot(texture(source_texture, v_tex_coord).rgb, vec3(0.114, 0.587, 0.299));
    }
"""
    ),

    private val progBrightnessPosition: Int = glGetAttribLocation(progBrightness, "position"),
    private val progBrightnessSampler: Int = glGetUniformLocation(progBrightness, "source_texture"),


    private val fboRank: RenderBuffer = RenderBuffer.prepareFrameBufferFloatSingleChannel(rW, rH),
    private val fboBrightness: RenderBuffer = RenderBuffer.prepareFrameBufferByteSingleChannel(rW, rH),
    private val vbo: Int = BnBGLUtils.setupFloatBuffer(BaseRenderer.RECTANGLE_VERTEX),
    private val error: Int = BnBGLUtils.getGlError("Glitch3Renderer")
) : EffectRenderer {

    // params and both times are ignored, so the result depends only on input and the frame size.
    override fun render(
        input: Int,
        output: Int,
        params: FloatBuffer?,
        timeLocalSec: Float,
        timeGlobalSec: Float
    ) {

        // get brightness to compute pixel_sort rank
        glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboBrightness.frameBufferId)
        // All three passes use rW x rH, so the output framebuffer is assumed to have the size the
        // renderer was built with.
        glViewport(0, 0, rW, rH)
        glClear(GLES30.GL_COLOR_BUFFER_BIT)

        glUseProgram(progBrightness)
        BnBGLUtils.setupVertexAttrib(vbo, progBrightnessPosition)
        // The input is sampled on unit 0 and reduced to luminance with weights 0.114, 0.587 and
        // 0.299 applied to r, g and b.
        BnBGLUtils.setupSampler(0, progBrightnessSampler, input, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        // Each pass turns its attribute array off again after drawing, so the next program starts
        // without this pass's vertex state left enabled.
        GLES30.glDisableVertexAttribArray(progBrightnessPosition)

        // get rank from brightness
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, fboRank.frameBufferId)
        glViewport(0, 0, rW, rH)
        glClear(GLES30.GL_COLOR_BUFFER_BIT)

        // For each pixel the rank shader walks down and then up its column, at most 200 rows each
        // way. It stops at an edge or at a pixel brighter than 0.33, and counts the pixels in that
        // span that are at least as bright as this one. It returns the run's lower stop plus
        // count/rH. For example, with rH 1000, a lower stop at 0.2 and 5 such pixels, it returns
        // 0.205.
        glUseProgram(progRank)
        BnBGLUtils.setupVertexAttrib(vbo, p0Position)
        // The resolution uniform sets the row step to 1/rH in both the rank and the sort shaders.
        GLES30.glUniform2f(p0Resolution, rW.toFloat(), rH.toFloat())
        // Reads the brightness written by the first pass, so that pass must have finished drawing
        // into fboBrightness.
        BnBGLUtils.setupSampler(0, p0Sampler, fboBrightness.textureId, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)
        GLES30.glDisableVertexAttribArray(p0Position)

        // final draw
        GLES30.glBindFramebuffer(GLES30.GL_FRAMEBUFFER, output)
        glViewport(0, 0, rW, rH)
        glClear(GLES30.GL_COLOR_BUFFER_BIT)

        // For each output row the sort shader checks offsets 0 to 399 rows, first above and then
        // below. It takes the input color at the first pixel whose stored target is within two
        // rows of this row. If none matches, it keeps the pixel's own color.
        glUseProgram(progPixelSort)
        BnBGLUtils.setupVertexAttrib(vbo, p1Position)
        GLES30.glUniform2f(p1Resolution, rW.toFloat(), rH.toFloat())
        BnBGLUtils.setupSampler(0, p1Sampler, input, false)
        // The rank texture uses unit 1 because unit 0 still holds the input, and this shader
        // samples both.
        BnBGLUtils.setupSampler(1, p1SamplerRank, fboRank.textureId, false)
        GLES30.glDrawArrays(GLES30.GL_TRIANGLE_STRIP, 0, 4)

        GLES30.glDisableVertexAttribArray(p1Position)
        // Unbinding the buffer and the program returns GL to a neutral state for the next caller.
        GLES30.glBindBuffer(GLES30.GL_ARRAY_BUFFER, 0)
        GLES30.glUseProgram(0)

    }

    // Deletes both framebuffers, the vertex buffer and all three programs. The renderer must not
    // be used after this, and the same context has to be current when it runs.
    override fun release() {
        fboRank.release()
        fboBrightness.release()
        BnBGLUtils.deleteBuffers(vbo)
        BnBGLUtils.deletePrograms(progRank, progPixelSort, progBrightness)
    }
}
