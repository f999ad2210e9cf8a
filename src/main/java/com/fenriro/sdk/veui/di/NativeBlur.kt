package com.fenriro.sdk.veui.di

import android.graphics.Bitmap
import com.fenriro.sdk.core.ui.widget.blur.IBlur
import kotlin.math.roundToInt

/**
 * The [IBlur] bound for BlurView. No native blur library ships, so this is a box blur in Kotlin
 * over the bitmap's pixels: each channel is averaged over the radius on either side, along the
 * rows and then along the columns; pixels past the edges repeat the edge pixel.
 */
internal class NativeBlur : IBlur {

    private var radius = 0
    private var pixels = IntArray(0)
    private var buffer = IntArray(0)

    override fun prepare(bitmap: Bitmap, radius: Float) {
        this.radius = radius.roundToInt().coerceIn(0, MAX_RADIUS)
        pixels = IntArray(bitmap.width * bitmap.height)
        buffer = IntArray(pixels.size)
    }

    override fun blur(input: Bitmap, output: Bitmap) {
        val width = input.width
        val height = input.height
        input.getPixels(pixels, 0, width, 0, 0, width, height)
        // Rows: lines of width pixels one apart; then columns: lines of height pixels a row apart.
        boxBlur(pixels, buffer, width, height, 1, width)
        boxBlur(buffer, pixels, height, width, width, 1)
        output.setPixels(pixels, 0, width, 0, 0, width, height)
    }

    override fun release() {
        pixels = IntArray(0)
        buffer = IntArray(0)
    }

    /**
     * Writes into [dst] the average of each pixel of [src] with its [radius] neighbours on either
     * side, for [lines] lines of [length] pixels, [step] apart in a line and [lineStride] apart
     * between lines.
     */
    private fun boxBlur(src: IntArray, dst: IntArray, length: Int, lines: Int, step: Int, lineStride: Int) {
        val window = 2 * radius + 1
        val sums = IntArray(4)
        for (line in 0 until lines) {
            val start = line * lineStride
            fun pixel(i: Int) = src[start + i.coerceIn(0, length - 1) * step]
            sums.fill(0)
            for (i in -radius..radius) add(sums, pixel(i), 1)
            for (i in 0 until length) {
                dst[start + i * step] = (sums[0] / window shl 24) or (sums[1] / window shl 16) or
                    (sums[2] / window shl 8) or (sums[3] / window)
                add(sums, pixel(i + radius + 1), 1)
                add(sums, pixel(i - radius), -1)
            }
        }
    }

    private fun add(sums: IntArray, color: Int, sign: Int) {
        sums[0] += sign * (color ushr 24)
        sums[1] += sign * (color shr 16 and 0xFF)
        sums[2] += sign * (color shr 8 and 0xFF)
        sums[3] += sign * (color and 0xFF)
    }

    private companion object {
        const val MAX_RADIUS = 25
    }
}
