package com.fenriro.sdk.effects.ve.visual

import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.UUID

/**
 * Base of the full-frame visual effects (draw type 1). Subclasses keep a public constructor
 * without parameters (or with AssetManager parameters only), since providers build them by
 * reflection.
 */
abstract class BaseVisualEffectDrawable : VisualEffectDrawable {

    override val uuid: UUID = UUID.randomUUID()

    /**
     * All instances of one subclass share this key; only uuid differs per instance.
     */
    override val cacheKey: String
        get() = this.javaClass.name

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }

    override val type: Int
        get() = 1
}
