package com.fenriro.sdk.core.gl

import android.graphics.Bitmap
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import com.fenriro.sdk.core.ext.SdkLogger
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * GL helpers shared by the renderers. Every call needs a current GL context.
 */
object BnBGLUtils {

    private const val TAG = "BnBGLUtils"
    private const val FLOAT_SIZE_BYTES = 4
    private const val COORDS_PER_VERTEX = 3

    /**
     * Compiles and links a program; throws when a shader does not compile or the program does not
     * link.
     */
    @JvmStatic
    fun loadProgram(vertexShader: String, fragmentShader: String): Int {
        val vertex = loadShader(GLES20.GL_VERTEX_SHADER, vertexShader)
        val fragment = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentShader)
        val program = GLES20.glCreateProgram()
        GLES20.glAttachShader(program, vertex)
        GLES20.glAttachShader(program, fragment)
        GLES20.glLinkProgram(program)
        // The shaders stay alive while attached, so they can be flagged for deletion now.
        GLES20.glDeleteShader(vertex)
        GLES20.glDeleteShader(fragment)
        val status = IntArray(1)
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, status, 0)
        if (status[0] != GLES20.GL_TRUE) {
            val log = GLES20.glGetProgramInfoLog(program)
            GLES20.glDeleteProgram(program)
            throw RuntimeException("Could not link program: $log")
        }
        return program
    }

    private fun loadShader(type: Int, source: String): Int {
        val shader = GLES20.glCreateShader(type)
        GLES20.glShaderSource(shader, source)
        GLES20.glCompileShader(shader)
        val status = IntArray(1)
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0)
        if (status[0] == 0) {
            val log = GLES20.glGetShaderInfoLog(shader)
            GLES20.glDeleteShader(shader)
            throw RuntimeException("Could not compile shader $type: $log")
        }
        return shader
    }

    private fun createFloatBuffer(data: FloatArray): FloatBuffer =
        ByteBuffer.allocateDirect(data.size * FLOAT_SIZE_BYTES)
            .order(ByteOrder.nativeOrder())
            .asFloatBuffer()
            .put(data)
            .apply { position(0) }

    /**
     * Uploads [data] into the array buffer [bufferId].
     */
    @JvmStatic
    fun loadBufferData(bufferId: Int, data: FloatArray) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, bufferId)
        GLES20.glBufferData(
            GLES20.GL_ARRAY_BUFFER, data.size * FLOAT_SIZE_BYTES, createFloatBuffer(data), GLES20.GL_STATIC_DRAW
        )
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
    }

    /**
     * A new array buffer holding [data].
     */
    @JvmStatic
    fun setupFloatBuffer(data: FloatArray): Int {
        val ids = IntArray(1)
        GLES20.glGenBuffers(1, ids, 0)
        loadBufferData(ids[0], data)
        return ids[0]
    }

    /**
     * Points [attribute] at the three-component vertices of [vbo] and enables it.
     */
    @JvmStatic
    fun setupVertexAttrib(vbo: Int, attribute: Int) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo)
        GLES20.glVertexAttribPointer(
            attribute, COORDS_PER_VERTEX, GLES20.GL_FLOAT, false, COORDS_PER_VERTEX * FLOAT_SIZE_BYTES, 0
        )
        GLES20.glEnableVertexAttribArray(attribute)
    }

    /**
     * Binds [texture] to texture unit [unit] and points the sampler [uniform] at it.
     */
    @JvmStatic
    fun setupSampler(unit: Int, uniform: Int, texture: Int, isExternalOes: Boolean) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit)
        GLES20.glBindTexture(
            if (isExternalOes) GLES11Ext.GL_TEXTURE_EXTERNAL_OES else GLES20.GL_TEXTURE_2D,
            texture
        )
        GLES20.glUniform1i(uniform, unit)
    }

    @JvmStatic
    fun deleteBuffers(vararg ids: Int) {
        GLES20.glDeleteBuffers(ids.size, ids, 0)
    }

    @JvmStatic
    fun deletePrograms(vararg ids: Int) {
        ids.forEach { GLES20.glDeleteProgram(it) }
    }

    /**
     * A 2D texture with linear filtering and edges clamped.
     */
    @JvmStatic
    fun createTextureObject(): Int {
        val target = GLES20.GL_TEXTURE_2D
        val ids = IntArray(1)
        GLES20.glGenTextures(1, ids, 0)
        GLES20.glBindTexture(target, ids[0])
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(target, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glBindTexture(target, 0)
        return ids[0]
    }

    /**
     * A texture for a picture, the same as [createTextureObject].
     */
    @JvmStatic
    fun makeTexture(): Int = createTextureObject()

    /**
     * Uploads the alpha of [bitmap] as a one-channel texture into [textureId]; with [recycle] the
     * bitmap is recycled afterwards.
     */
    @JvmStatic
    fun loadTexture1ch(textureId: Int, bitmap: Bitmap, recycle: Boolean) {
        val alpha = if (bitmap.config == Bitmap.Config.ALPHA_8) bitmap else bitmap.extractAlpha()
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1)
        // Luminance, not GL_ALPHA: the shaders read the mask from the red channel.
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, alpha, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        if (alpha !== bitmap) alpha.recycle()
        if (recycle) bitmap.recycle()
    }

    @JvmStatic
    fun getIdentityMatrix(): FloatArray = FloatArray(16).also { Matrix.setIdentityM(it, 0) }

    /**
     * Blending for drawing layers with alpha over each other.
     */
    @JvmStatic
    fun setupBlend() {
        GLES20.glEnable(GLES20.GL_BLEND)
        GLES20.glBlendFunc(GLES20.GL_SRC_ALPHA, GLES20.GL_ONE_MINUS_SRC_ALPHA)
    }

    /**
     * Returns the pending GL error, logged under [tag] when there is one.
     */
    @JvmStatic
    fun getGlError(tag: String): Int {
        val error = GLES20.glGetError()
        if (error != GLES20.GL_NO_ERROR) {
            SdkLogger.warning(TAG, "$tag: GL error 0x${Integer.toHexString(error)}")
        }
        return error
    }

    /**
     * Throws when GL reports an error for [operation].
     */
    @JvmStatic
    fun checkGlError(operation: String) {
        val error = getGlError(operation)
        if (error != GLES20.GL_NO_ERROR) {
            throw RuntimeException("$operation: GL error 0x${Integer.toHexString(error)}")
        }
    }
}
