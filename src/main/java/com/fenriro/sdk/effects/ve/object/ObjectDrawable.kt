package com.fenriro.sdk.effects.ve.`object`

import android.graphics.Bitmap
import android.util.Size
import com.fenriro.sdk.core.Copyable
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RectParams
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.UUID

/**
 * A picture placed over the video by [params]; the uuid is the one of the object effect it shows.
 */
abstract class ObjectDrawable(
    private val customUuid: UUID,
    protected val params: RectParams
) : VisualEffectDrawable {

    override val uuid: UUID
        get() = customUuid

    override fun getRenderParamsProvider(): RenderParamsProvider = params
}

/**
 * Text on the video (draw type 7), rendered beforehand into [bitmap].
 */
class TextObjectDrawable(
    customUuid: UUID,
    private val bitmap: Bitmap,
    params: RectParams
) : ObjectDrawable(customUuid, params), Copyable<TextObjectDrawable> {

    override val cacheKey: String
        get() = bitmap.toString()

    override val type: Int
        get() = 7

    override fun createEffectRenderer(drawSize: Size): EffectRenderer = ObjectRenderer(drawSize) { bitmap }

    /**
     * The copy gets its own params, so moving it leaves this one in place.
     */
    override fun createCopy(): TextObjectDrawable = TextObjectDrawable(uuid, bitmap, params.createCopy())
}

/**
 * A caption (draw type 10), rendered beforehand into [bitmap].
 */
class CaptionsObjectDrawable(
    customUuid: UUID,
    private val bitmap: Bitmap,
    params: RectParams
) : ObjectDrawable(customUuid, params), Copyable<CaptionsObjectDrawable> {

    override val cacheKey: String
        get() = bitmap.toString()

    override val type: Int
        get() = 10

    override fun createEffectRenderer(drawSize: Size): EffectRenderer = ObjectRenderer(drawSize) { bitmap }

    override fun createCopy(): CaptionsObjectDrawable = CaptionsObjectDrawable(uuid, bitmap, params.createCopy())
}
