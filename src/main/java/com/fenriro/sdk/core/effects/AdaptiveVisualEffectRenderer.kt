package com.fenriro.sdk.core.effects

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.gl.BnBGLUtils
import java.nio.FloatBuffer

/**
 * Draws the frame through one shader program over the whole [drawSize]. The vertex shader takes
 * `position` and `texCoord`; the fragment shader gets the frame as `iChannel0` and the effect time
 * in seconds as `iTime`. Subclasses set their own uniforms in [setupRender].
 *
 * The constructor compiles the program, so it needs a current GL context.
 */
open class AdaptiveVisualEffectRenderer(
    vssSource: String,
    fssSource: String,
    private val drawSize: Size
) : BaseRenderer() {

    protected val mProgramHandle: Int = BnBGLUtils.loadProgram(vssSource, fssSource)

    private val attributePosition = GLES20.glGetAttribLocation(mProgramHandle, "position")
    private val attributeTexCoord = GLES20.glGetAttribLocation(mProgramHandle, "texCoord")
    private val uniformSampler = GLES20.glGetUniformLocation(mProgramHandle, "iChannel0")
    private val uniformTime = GLES20.glGetUniformLocation(mProgramHandle, "iTime")

    private val vertexBuffer = BnBGLUtils.setupFloatBuffer(RECTANGLE_VERTEX)
    private val textureBuffer = BnBGLUtils.setupFloatBuffer(RECTANGLE_TEXTURE)

    /**
     * Called with the program in use before each draw.
     */
    protected open fun setupRender(time: Float) {}

    override fun render(input: Int, output: Int, params: FloatBuffer?, timeLocalSec: Float, timeGlobalSec: Float) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output)
        GLES20.glViewport(0, 0, drawSize.width, drawSize.height)
        GLES20.glUseProgram(mProgramHandle)

        BnBGLUtils.setupVertexAttrib(vertexBuffer, attributePosition)
        if (attributeTexCoord >= 0) {
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, textureBuffer)
            GLES20.glVertexAttribPointer(attributeTexCoord, 2, GLES20.GL_FLOAT, false, 2 * Float.SIZE_BYTES, 0)
            GLES20.glEnableVertexAttribArray(attributeTexCoord)
        }
        BnBGLUtils.setupSampler(0, uniformSampler, input, false)
        GLES20.glUniform1f(uniformTime, timeLocalSec)
        setupRender(timeLocalSec)

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, RECTANGLE_VERTEX.size / 3)

        GLES20.glDisableVertexAttribArray(attributePosition)
        if (attributeTexCoord >= 0) GLES20.glDisableVertexAttribArray(attributeTexCoord)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glUseProgram(0)
    }

    override fun release() {
        BnBGLUtils.deleteBuffers(vertexBuffer, textureBuffer)
        BnBGLUtils.deletePrograms(mProgramHandle)
    }
}
