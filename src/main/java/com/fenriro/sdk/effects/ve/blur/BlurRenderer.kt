/*
 * Draws a full-screen quad with OpenGL ES 2.0 that copies the input texture and pixelates it where
 * a mask is fully set. The constructor creates GL buffers, the program and the mask texture, so it
 * must run on a thread with a current GL context, and render and release must run on that same
 * context. The mask bitmap is uploaded lazily on the first render and again after
 * requestMaskReload, which can be called from any thread. Each render binds its own program,
 * buffers and samplers and unbinds the program and buffer afterwards.
 */
package com.fenriro.sdk.effects.ve.blur

import android.graphics.Bitmap
import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.gl.BnBGLUtils
import java.nio.FloatBuffer

class BlurRenderer(
    private val bitmap: Bitmap,
    private val drawSize: Size,
    private val pixelSquareSize: Int
) : EffectRenderer, MaskReloader {

    /**
     * The texture object is created now but holds no pixels until render uploads the bitmap.
     */
    private val maskTextureID = BnBGLUtils.createTextureObject()

    /**
     * 12 floats / 3 per vertex = 4 vertices.
     */
    private val vertexCount = RECTANGLE_VERTEX.size / COORDS_PER_VERTEX

    private val identityMatrix = BnBGLUtils.getIdentityMatrix()

    /**
     * Index 0 holds vertex positions and index 1 holds texture coordinates.
     */
    private val vbo: IntArray

    private var programHandle: Int = 0

    private var attributePosition: Int = 0

    private var attributeTextureCoord: Int = 0

    private var uniformTextureMatrix: Int = 0

    private var uniformSampler: Int = 0

    private var uniformMask: Int = 0

    /**
     * Holds the uniform location, not a resolution value.
     */
    private var resolution: Int = 0

    /**
     * Holds the uniform location; the pixel size itself is pixelSquareSize.
     */
    private var squareSize: Int = 0

    /**
     * Volatile so a request made on another thread is seen by the next render on the GL thread. It
     * starts true so the first render uploads the mask.
     */
    @Volatile
    private var reloadMask = true

    init {
        val bufferIds = IntArray(2)
        GLES20.glGenBuffers(2, bufferIds, 0)
        BnBGLUtils.loadBufferData(bufferIds[0], RECTANGLE_VERTEX)
        BnBGLUtils.loadBufferData(bufferIds[1], RECTANGLE_TEXTURE)
        vbo = bufferIds

        // Attribute and uniform locations are looked up once here and reused every frame.
        programHandle = BnBGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER)
        attributePosition = GLES20.glGetAttribLocation(programHandle, POSITION)
        attributeTextureCoord = GLES20.glGetAttribLocation(programHandle, TEX_COORD)
        uniformTextureMatrix = GLES20.glGetUniformLocation(programHandle, TEX_MATRIX)
        uniformSampler = GLES20.glGetUniformLocation(programHandle, SAMPLER)
        uniformMask = GLES20.glGetUniformLocation(programHandle, MASK)
        resolution = GLES20.glGetUniformLocation(programHandle, RESOLUTION)
        squareSize = GLES20.glGetUniformLocation(programHandle, SQUARE_SIZE)
        BnBGLUtils.checkGlError("LOAD")
    }

    override fun render(input: Int, output: Int, params: FloatBuffer?, timeLocalSec: Float, timeGlobalSec: Float) {
        if (reloadMask) {
            // The upload runs on the render thread, where the GL context is current, rather than
            // in requestMaskReload.
            BnBGLUtils.loadTexture1ch(maskTextureID, bitmap, false)
            reloadMask = false
        }
        GLES20.glViewport(0, 0, drawSize.width, drawSize.height)
        GLES20.glUseProgram(programHandle)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[0])
        GLES20.glVertexAttribPointer(
            attributePosition,
            COORDS_PER_VERTEX,
            GLES20.GL_FLOAT,
            false,
            VERTEX_STRIDE,
            0
        )
        GLES20.glEnableVertexAttribArray(attributePosition)

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vbo[1])
        GLES20.glVertexAttribPointer(
            attributeTextureCoord,
            COORDS_PER_TEX,
            GLES20.GL_FLOAT,
            false,
            TEXTURE_STRIDE,
            0
        )
        GLES20.glEnableVertexAttribArray(attributeTextureCoord)

        // The identity matrix passes texture coordinates through unchanged.
        GLES20.glUniformMatrix4fv(uniformTextureMatrix, 1, false, identityMatrix, 0)
        GLES20.glUniform1f(squareSize, pixelSquareSize.toFloat())
        GLES20.glUniform2f(
            resolution,
            drawSize.width.toFloat(),
            drawSize.height.toFloat()
        )
        // Texture unit 0 carries the input frame and unit 1 the mask; the shader reads them
        // through these two samplers.
        BnBGLUtils.setupSampler(0, uniformSampler, input, false)
        BnBGLUtils.setupSampler(1, uniformMask, maskTextureID, false)

        // Four vertices in a strip form two triangles covering the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, vertexCount)
        GLES20.glDisableVertexAttribArray(attributePosition)
        GLES20.glDisableVertexAttribArray(attributeTextureCoord)

        // Unbinding leaves no buffer or program attached for whatever renders next.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glUseProgram(0)
    }

    override fun release() {
        // Must run with the same GL context current. The object is unusable afterwards.
        val textures = intArrayOf(maskTextureID)
        GLES20.glDeleteTextures(1, textures, 0)
        GLES20.glDeleteProgram(programHandle)
        GLES20.glDeleteBuffers(vbo.size, vbo, 0)
    }

    override fun requestMaskReload() {
        reloadMask = true
    }

    companion object {

        /**
         * Corner order bottom-left, bottom-right, top-left, top-right is what the triangle strip
         * needs; RECTANGLE_TEXTURE lists the matching corners in the same order.
         */
        private val RECTANGLE_VERTEX = floatArrayOf(
            -1.0f, -1.0f, DEPTH,
            1.0f, -1.0f, DEPTH,
            -1.0f, 1.0f, DEPTH,
            1.0f, 1.0f, DEPTH
        )

        private val RECTANGLE_TEXTURE = floatArrayOf(
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f
        )

        private const val FLOAT_SIZE_BYTES = 4
        private const val COORDS_PER_VERTEX = 3
        private const val COORDS_PER_TEX = 2
        /**
         * 3 floats * 4 bytes = 12 bytes per vertex; TEXTURE_STRIDE is 2 * 4 = 8.
         */
        private const val VERTEX_STRIDE = COORDS_PER_VERTEX * FLOAT_SIZE_BYTES
        private const val TEXTURE_STRIDE = COORDS_PER_TEX * FLOAT_SIZE_BYTES

        private const val TEX_MATRIX = "uTexMatrix"
        private const val SQUARE_SIZE = "squareSize"
        private const val SAMPLER = "s_baseMap"
        private const val MASK = "samplerMask"
        private const val RESOLUTION = "resolution"
        private const val POSITION = "a_position"
        private const val TEX_COORD = "a_texCoord"

        private const val VERTEX_SHADER =
            """
            uniform mat4 uTexMatrix;
            attribute vec4 $POSITION;
            attribute vec2 $TEX_COORD;
            varying vec2 v_texCoord;
            void main()
            {
             gl_Position = $POSITION;
             vec4 texCoord = vec4($TEX_COORD, 0.0, 1.0);
             v_texCoord = (uTexMatrix * texCoord).xy;
            }
        """

        /**
         * Only pixels whose mask red value is exactly 1.0 are pixelated; the rest copy the input.
         * Each pixel takes the average of the four corners of its grid cell. Example: resolution
         * 1080x1920, squareSize 40, uv (0.5, 0.5): texture2screen is (27, 48), so the cell is
         * floor(13.5, 24) = (13, 24) and newUV0 = (13/27, 24/48) = (0.481, 0.5). Every pixel in
         * that cell samples the same four points and gets the same colour.
         */
        private const val FRAGMENT_SHADER =
            """
            precision mediump float;
            varying vec2 v_texCoord;
            uniform vec2 $RESOLUTION;
            uniform float $SQUARE_SIZE;
            uniform sampler2D $SAMPLER;
            uniform sampler2D $MASK;
            void main()
            {
                if (texture2D($MASK, v_texCoord).r == 1.0) {
                    highp vec2 texture2screen = $RESOLUTION / $SQUARE_SIZE;
                    highp vec2 screen2texture = $SQUARE_SIZE / $RESOLUTION;
                    vec2 screenGrid0 = floor(v_texCoord * texture2screen);
                    vec2 newUV0 = screenGrid0 * screen2texture;
                    vec2 newUV1 = (screenGrid0 + vec2(0.0, 1.0)) * screen2texture;
                    vec2 newUV2 = (screenGrid0 + vec2(1.0, 1.0)) * screen2texture;
                    vec2 newUV3 = (screenGrid0 + vec2(1.0, 0.0)) * screen2texture;
                    vec4 color = texture2D($SAMPLER, newUV0) +
                                 texture2D($SAMPLER, newUV1) +
                                 texture2D($SAMPLER, newUV2) +
                                 texture2D($SAMPLER, newUV3);
                    gl_FragColor = color / 4.0;
                } else {
                     gl_FragColor = texture2D($SAMPLER, v_texCoord);
                };
            }
        """

        /**
         * Being const, it is inlined, so RECTANGLE_VERTEX above gets 0.0 even though it is
         * declared earlier.
         */
        private const val DEPTH = 0.0f
    }
}
