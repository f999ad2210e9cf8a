package com.fenriro.sdk.effects.ve.mask

import android.net.Uri
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.effects.ve.ShaderEffectRenderer
import java.util.UUID

/**
 * AR mask (draw type 4) from the effect folder at [effectUri]. Masks are drawn by the mask renderer
 * of the effects drawer; a renderer made from the drawable itself passes the frame through.
 */
class MaskDrawable(
    override val effectUri: Uri
) : VisualMaskEffectDrawable {

    override val uuid: UUID = UUID.randomUUID()

    override val cacheKey: String
        get() = effectUri.toString()

    override val type: Int
        get() = 4

    override fun createEffectRenderer(drawSize: Size): EffectRenderer =
        ShaderEffectRenderer(PASS_THROUGH_SHADER, drawSize)

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }

    override fun toString(): String = "MaskDrawable($effectUri)"
}

private const val PASS_THROUGH_SHADER = """
vec4 effect(vec2 uv)
{
    return texture(iChannel0, uv);
}
"""
