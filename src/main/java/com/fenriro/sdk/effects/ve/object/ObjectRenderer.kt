package com.fenriro.sdk.effects.ve.`object`

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.gl.BnBGLUtils
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.nio.FloatBuffer

/**
 * Draws the frame, then a picture over it placed by the object's params: x, y, width, height,
 * scale, rotation and the 9 values of the transform from the picture's pixels to the frame's
 * pixels (y down), as RectParams are filled by setCoordinates. Without params only the frame is
 * drawn. [pictureAt] gives the picture for the time since the effect started; it is uploaded
 * again only when a different bitmap comes.
 */
internal class ObjectRenderer(
    private val drawSize: Size,
    private val pictureAt: (timeLocalSec: Float) -> Bitmap?
) : EffectRenderer {

    private val programHandle = BnBGLUtils.loadProgram(VERTEX_SHADER, FRAGMENT_SHADER)
    private val attributePosition = GLES20.glGetAttribLocation(programHandle, "aPosition")
    private val attributeTexCoord = GLES20.glGetAttribLocation(programHandle, "aTexCoord")
    private val uniformSampler = GLES20.glGetUniformLocation(programHandle, "uTexture")
    private val pictureTexture = BnBGLUtils.createTextureObject()
    private var uploaded: Bitmap? = null

    private val positions = floatBuffer(8)

    /**
     * The same corners of the texture serve the frame (upright in GL) and the picture (uploaded
     * top row first), as their vertices are given in opposite vertical order.
     */
    private val texCoords = floatBuffer(8).apply {
        put(floatArrayOf(0F, 0F, 1F, 0F, 0F, 1F, 1F, 1F))
        flip()
    }

    override fun render(input: Int, output: Int, params: FloatBuffer?, timeLocalSec: Float, timeGlobalSec: Float) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, output)
        GLES20.glViewport(0, 0, drawSize.width, drawSize.height)
        GLES20.glUseProgram(programHandle)

        positions.clear()
        positions.put(FULL_FRAME).flip()
        draw(input, positions, texCoords)

        val values = params?.let { buffer -> FloatArray(buffer.remaining()).also { buffer.duplicate().get(it) } }
        val picture = pictureAt(timeLocalSec)
        if (values != null && values.size >= PARAMS_COUNT && picture != null && !picture.isRecycled) {
            if (picture !== uploaded) {
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pictureTexture)
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, picture, 0)
                uploaded = picture
            }
            placePicture(values)
            GLES20.glEnable(GLES20.GL_BLEND)
            // Android bitmaps hold premultiplied colours.
            GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA)
            draw(pictureTexture, positions, texCoords)
            GLES20.glDisable(GLES20.GL_BLEND)
        }

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        GLES20.glUseProgram(0)
    }

    override fun release() {
        GLES20.glDeleteTextures(1, intArrayOf(pictureTexture), 0)
        BnBGLUtils.deletePrograms(programHandle)
        uploaded = null
    }

    /**
     * Corners of the picture (top left, top right, bottom left, bottom right) through the
     * transform, from frame pixels to clip space.
     */
    private fun placePicture(values: FloatArray) {
        val width = values[2]
        val height = values[3]
        positions.clear()
        for ((x, y) in listOf(0F to 0F, width to 0F, 0F to height, width to height)) {
            val m = MATRIX_OFFSET
            val w = values[m + 6] * x + values[m + 7] * y + values[m + 8]
            val px = (values[m] * x + values[m + 1] * y + values[m + 2]) / w
            val py = (values[m + 3] * x + values[m + 4] * y + values[m + 5]) / w
            positions.put(2F * px / drawSize.width - 1F)
            positions.put(1F - 2F * py / drawSize.height)
        }
        positions.flip()
    }

    private fun draw(texture: Int, vertices: FloatBuffer, coordinates: FloatBuffer) {
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, 0)
        GLES20.glVertexAttribPointer(attributePosition, 2, GLES20.GL_FLOAT, false, 0, vertices)
        GLES20.glEnableVertexAttribArray(attributePosition)
        GLES20.glVertexAttribPointer(attributeTexCoord, 2, GLES20.GL_FLOAT, false, 0, coordinates)
        GLES20.glEnableVertexAttribArray(attributeTexCoord)
        BnBGLUtils.setupSampler(0, uniformSampler, texture, false)
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4)
        GLES20.glDisableVertexAttribArray(attributePosition)
        GLES20.glDisableVertexAttribArray(attributeTexCoord)
    }

    private companion object {
        const val PARAMS_COUNT = 15
        const val MATRIX_OFFSET = 6

        /**
         * Bottom left, bottom right, top left, top right: the frame textures are upright in GL.
         */
        val FULL_FRAME = floatArrayOf(-1F, -1F, 1F, -1F, -1F, 1F, 1F, 1F)

        fun floatBuffer(count: Int): FloatBuffer =
            ByteBuffer.allocateDirect(count * Float.SIZE_BYTES).order(ByteOrder.nativeOrder()).asFloatBuffer()

        const val VERTEX_SHADER = """
            attribute vec2 aPosition;
            attribute vec2 aTexCoord;
            varying vec2 vTexCoord;
            void main() {
                gl_Position = vec4(aPosition, 0.0, 1.0);
                vTexCoord = aTexCoord;
            }
        """

        const val FRAGMENT_SHADER = """
            precision mediump float;
            uniform sampler2D uTexture;
            varying vec2 vTexCoord;
            void main() {
                gl_FragColor = texture2D(uTexture, vTexCoord);
            }
        """
    }
}
