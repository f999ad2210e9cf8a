package com.fenriro.sdk.core.render.text

import android.content.res.AssetManager
import com.fenriro.sdk.core.render.common.CorePixelBuffer
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import java.nio.Buffer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import kotlin.math.roundToInt

/**
 * Renders text into RGBA pixels: the glyphs come from the native text renderer, the colours from
 * [TextRenderSettings]. Text without a font of its own uses the system font [DEFAULT_FONT_PATH].
 */
class TextRenderer(@Suppress("UNUSED_PARAMETER") assetManager: AssetManager) {

    private val defaultFont: Buffer by lazy(LazyThreadSafetyMode.NONE) {
        TextImageUtils.loadFontDataFromFile(DEFAULT_FONT_PATH)
    }

    /**
     * The text takes [widthRatio] of the width, placed by [alignment]. Pixels are premultiplied
     * by alpha, as Bitmap expects. Returns null when the native renderer fails.
     */
    fun draw(
        text: String,
        fontBuffer: Buffer?,
        width: Int,
        height: Int,
        alignment: TextOnVideoAlignment,
        settings: TextRenderSettings,
        widthRatio: Float
    ): CorePixelBuffer? {
        val textWidth = (width * widthRatio).roundToInt().coerceIn(1, width)
        val textPixels = allocate(textWidth, height)
        val result = TextImageUtils.makeTextTexture(
            fontBuffer ?: defaultFont,
            text,
            textPixels,
            textWidth,
            height,
            0,
            alignment,
            TextImageUtils.TextDirection.LEFT_TO_RIGHT
        )
        if (result < 0) return null

        val offsetX = when (alignment) {
            TextOnVideoAlignment.START -> 0
            TextOnVideoAlignment.CENTER -> (width - textWidth) / 2
            TextOnVideoAlignment.END -> width - textWidth
        }
        val output = allocate(width, height)
        colorize(textPixels, textWidth, height, settings, output, width, offsetX)
        return CorePixelBuffer(width, height, output)
    }

    private fun allocate(width: Int, height: Int): ByteBuffer =
        ByteBuffer.allocateDirect(width * height * BYTES_PER_PIXEL).order(ByteOrder.nativeOrder())

    /**
     * Takes the alpha of the glyph pixels as coverage and paints it with the settings' colours.
     */
    private fun colorize(
        glyphs: ByteBuffer,
        glyphsWidth: Int,
        height: Int,
        settings: TextRenderSettings,
        output: ByteBuffer,
        outputWidth: Int,
        offsetX: Int
    ) {
        val colors = settings.colors
        for (y in 0 until height) {
            for (x in 0 until glyphsWidth) {
                val alpha = (glyphs.get((y * glyphsWidth + x) * BYTES_PER_PIXEL + 3).toInt() and 0xFF) / 255f
                if (alpha == 0f) continue
                val color = when {
                    colors.size == 1 -> colors[0]
                    settings.isGradient -> blend(colors, y / (height - 1f).coerceAtLeast(1f))
                    else -> colors[(x * colors.size / glyphsWidth).coerceAtMost(colors.size - 1)]
                }
                val a = alpha * color.alpha
                val index = (y * outputWidth + x + offsetX) * BYTES_PER_PIXEL
                output.put(index, (color.red * a * 255f).roundToInt().toByte())
                output.put(index + 1, (color.green * a * 255f).roundToInt().toByte())
                output.put(index + 2, (color.blue * a * 255f).roundToInt().toByte())
                output.put(index + 3, (a * 255f).roundToInt().toByte())
            }
        }
    }

    private fun blend(colors: List<TextRenderColor>, position: Float): TextRenderColor {
        val scaled = position.coerceIn(0f, 1f) * (colors.size - 1)
        val from = scaled.toInt().coerceAtMost(colors.size - 2)
        val t = scaled - from
        val a = colors[from]
        val b = colors[from + 1]
        return TextRenderColor(
            a.red + (b.red - a.red) * t,
            a.green + (b.green - a.green) * t,
            a.blue + (b.blue - a.blue) * t,
            a.alpha + (b.alpha - a.alpha) * t
        )
    }

    private companion object {
        const val BYTES_PER_PIXEL = 4
        const val DEFAULT_FONT_PATH = "/system/fonts/Roboto-Regular.ttf"
    }
}
