/*
 * Visual effect that pixelates the input frame wherever a mask bitmap allows it, at a square size
 * adjusted to the draw area. createEffectRenderer builds a BlurRenderer for a given size and keeps
 * it so mask reload requests reach it. Copies share the UUID and bitmap.
 */
package com.fenriro.sdk.effects.ve.blur

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.Copyable
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.UUID

class BlurDrawable(
    private val customUuid: UUID,
    private val bitmap: Bitmap,
    private val params: RenderParamsProvider,
    private val squareSize: Int
) : VisualEffectDrawable, Copyable<BlurDrawable>, MaskReloader {
    override val uuid: UUID
        get() = customUuid

    /**
     * Derived from the bitmap's toString, so it follows the bitmap object rather than its pixels.
     */
    override val cacheKey: String
        get() = bitmap.toString()

    /**
     * Only the latest renderer is kept, so reload requests skip any renderer created earlier.
     */
    private var renderer: BlurRenderer? = null

    override fun createEffectRenderer(drawSize: Size): EffectRenderer {
        val normalizedSquareSize = getNormalizedSquareSize(drawSize, squareSize)
        val r = BlurRenderer(bitmap, drawSize, normalizedSquareSize)
        renderer = r
        return r
    }

    override fun getRenderParamsProvider(): RenderParamsProvider {
        return params
    }

    override val type: Int
        get() = 6

    override fun createCopy(): BlurDrawable {
        // RectParams get their own copy; any other provider is shared between the original and the
        // copy.
        return (params as? RectParams)?.let {
            BlurDrawable(customUuid, bitmap, it.createCopy(), squareSize)
        } ?: BlurDrawable(customUuid, bitmap, params, squareSize)
    }

    override fun requestMaskReload() {
        // Does nothing until a renderer has been created.
        renderer?.requestMaskReload()
    }

    // Keeps at least 25 squares along the shorter side of the draw area
    private fun getNormalizedSquareSize(drawSize: Size, squareSize: Int): Int {
        val target = drawSize.height.coerceAtMost(drawSize.width)
        val proposedSquare = target / squareSize
        return if (proposedSquare < 25) {
            target / 25
        } else {
            squareSize
        }
    }
}
