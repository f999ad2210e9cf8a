package com.fenriro.sdk.effects.ve.lut

import android.graphics.Bitmap
import android.opengl.GLES20
import android.opengl.GLUtils
import android.util.Size
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import kotlin.math.cbrt
import kotlin.math.roundToInt

/**
 * Grades the frame through a lookup table laid out as square tiles of size x size texels, one tile
 * per blue level, left to right and top to bottom: 512x512 holds 8x8 tiles of 64, a 1024x32 strip
 * 32 tiles of 32. Red runs along x and green down y inside a tile; blue levels are blended.
 */
internal class LUTRenderer(
    bitmap: Bitmap,
    drawSize: Size
) : ShaderEffectRenderer(LUT_SHADER, drawSize) {

    private val lutSize = cbrt(bitmap.width.toDouble() * bitmap.height).roundToInt().coerceAtLeast(2)
    private val tilesX = (bitmap.width / lutSize).coerceAtLeast(1)
    private val tilesY = (bitmap.height / lutSize).coerceAtLeast(1)

    private val lutTexture = BnBGLUtils.createTextureObject().also {
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, it)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
    }

    private val uniformLut = GLES20.glGetUniformLocation(mProgramHandle, "lutTexture")
    private val uniformLutSize = GLES20.glGetUniformLocation(mProgramHandle, "lutSize")
    private val uniformLutTiles = GLES20.glGetUniformLocation(mProgramHandle, "lutTiles")

    override fun setupRender(time: Float) {
        super.setupRender(time)
        GLES20.glUniform1f(uniformLutSize, lutSize.toFloat())
        GLES20.glUniform2f(uniformLutTiles, tilesX.toFloat(), tilesY.toFloat())
        BnBGLUtils.setupSampler(1, uniformLut, lutTexture, false)
        // Unit 0 holds the frame; it is made active again for whoever draws next.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0)
    }

    override fun release() {
        GLES20.glDeleteTextures(1, intArrayOf(lutTexture), 0)
        super.release()
    }
}

private const val LUT_SHADER = """
uniform sampler2D lutTexture;
uniform float lutSize;
uniform vec2 lutTiles;

vec4 effect(vec2 uv)
{
    vec3 c = clamp(src(uv), 0.0, 1.0);
    float b = c.b * (lutSize - 1.0);
    float b0 = floor(b);
    float b1 = min(b0 + 1.0, lutSize - 1.0);
    vec2 tile = 1.0 / lutTiles;
    vec2 inner = (c.rg * (lutSize - 1.0) + 0.5) / lutSize * tile;
    vec2 p0 = vec2(mod(b0, lutTiles.x), floor(b0 / lutTiles.x)) * tile + inner;
    vec2 p1 = vec2(mod(b1, lutTiles.x), floor(b1 / lutTiles.x)) * tile + inner;
    return vec4(mix(texture(lutTexture, p0).rgb, texture(lutTexture, p1).rgb, b - b0), 1.0);
}
"""
