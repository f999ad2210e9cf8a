package com.fenriro.sdk.effects.ve.lut

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.UUID

/**
 * Colour filter (draw type 0) from the lookup table image at [pathKey]. The bitmap is kept for
 * every renderer made from this drawable and is never recycled here.
 */
class LUTDrawable(
    private val pathKey: String,
    videoSize: Size,
    private val bitmap: Bitmap
) : VisualEffectDrawable {

    override val uuid: UUID = UUID.randomUUID()

    override val cacheKey: String
        get() = pathKey

    override val type: Int
        get() = 0

    override fun createEffectRenderer(drawSize: Size): EffectRenderer = LUTRenderer(bitmap, drawSize)

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }

    override fun toString(): String = "LUTDrawable($pathKey)"
}
