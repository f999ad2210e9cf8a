/*
 * Draws a 2D or external (OES) texture as a full-viewport quad, for example to copy a camera or
 * decoder frame into the current framebuffer. On construction it compiles two programs that share
 * one vertex shader and differ only in the sampler type, and it uploads one quad buffer; this
 * needs a current GL context. draw picks the program by texture kind, sets both matrices, binds
 * the texture to unit 0 and draws. It then unbinds the program and buffer. release deletes the
 * programs and the buffer, after which draw must not be called.
 */
package com.fenriro.sdk.ve.render

import android.opengl.GLES11Ext
import android.opengl.GLES20
import com.fenriro.sdk.core.gl.BnBGLUtils

/**
 * Draws a 2D or external (OES) texture over the current viewport. Call on the GL thread.
 */
internal class TextureCopier {

    private val program2d = Program(FRAGMENT_2D)
    private val programOes = Program(FRAGMENT_OES)
    /**
     * The result is used as a GL array-buffer name in draw, so vertex positions are read from GPU
     * memory, not from a client array.
     */
    private val vertices = BnBGLUtils.setupFloatBuffer(QUAD)

    fun draw(texture: Int, isExternalOes: Boolean, mvpMatrix: FloatArray, texMatrix: FloatArray) {
        // The texture kind must match the program: an OES texture sampled through sampler2D, or
        // the reverse, does not draw correctly.
        val program = if (isExternalOes) programOes else program2d
        GLES20.glUseProgram(program.id)
        GLES20.glUniformMatrix4fv(program.mvp, 1, false, mvpMatrix, 0)
        GLES20.glUniformMatrix4fv(program.tex, 1, false, texMatrix, 0)
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
        GLES20.glBindTexture(if (isExternalOes) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D, texture)
        // Sampler unit 0 matches the GL_TEXTURE0 activated above.
        GLES20.glUniform1i(program.sampler, 0)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertices)
        GLES20.glEnableVertexAttribArray(program.position)
        // With a buffer bound, the last argument is a byte offset into it: two floats per vertex,
        // tightly packed.
        GLES20.glVertexAttribPointer(program.position, 2, GLES20.GL_FLOAT, false, 0, 0)
        // The four QUAD corners as a strip make two triangles covering clip space from -1 to 1.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        // Disabling the attribute and unbinding the buffer and program leaves no state behind for
        // later GL code on the same context.
        GLES20.glDisableVertexAttribArray(program.position)
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glUseProgram(0)
    }

    fun release() {
        BnBGLUtils.deletePrograms(program2d.id, programOes.id)
        BnBGLUtils.deleteBuffers(vertices)
    }

    /**
     * Locations are looked up once after linking; GL returns -1 for a name the linked program does
     * not use.
     */
    private class Program(fragment: String) {
        val id = BnBGLUtils.loadProgram(VERTEX, fragment)
        val position = GLES20.glGetAttribLocation(id, "aPosition")
        val mvp = GLES20.glGetUniformLocation(id, "uMvpMatrix")
        val tex = GLES20.glGetUniformLocation(id, "uTexMatrix")
        val sampler = GLES20.glGetUniformLocation(id, "uTexture")
    }

    private companion object {
        val QUAD = floatArrayOf(-1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f)

        /**
         * The position is mapped from -1..1 to 0..1 before the texture matrix, so corner (-1,-1)
         * samples (0,0) and (1,1) samples (1,1) when the matrix is identity.
         */
        const val VERTEX = """
            attribute vec2 aPosition;
            uniform mat4 uMvpMatrix;
            uniform mat4 uTexMatrix;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = uMvpMatrix * vec4(aPosition, 0.0, 1.0);
                vTexCoord = (uTexMatrix * vec4((aPosition + 1.0) * 0.5, 0.0, 1.0)).xy;
            }
        """

        const val FRAGMENT_2D = """
            precision mediump float;
            uniform sampler2D uTexture;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """

        const val FRAGMENT_OES = """
            #extension GL_OES_EGL_image_external : require
            precision mediump float;
            uniform samplerExternalOES uTexture;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """
    }
}
