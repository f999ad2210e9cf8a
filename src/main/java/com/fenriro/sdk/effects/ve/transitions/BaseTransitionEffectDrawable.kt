/*
 * Base for transition drawables: stores the duration in seconds and a random UUID per instance,
 * while each subclass supplies its own renderer.
 */
package com.fenriro.sdk.effects.ve.transitions

import com.fenriro.sdk.core.effects.RenderParamsProvider
import com.fenriro.sdk.core.effects.VisualEffectDrawable
import java.util.UUID

abstract class BaseTransitionEffectDrawable(
    val durationSec: Float
) : VisualEffectDrawable {

    override val uuid: UUID = UUID.randomUUID()

    /**
     * All instances of one subclass share this key, whatever their duration.
     */
    override val cacheKey: String
        get() = this.javaClass.name

    override fun getRenderParamsProvider(): RenderParamsProvider = RenderParamsProvider { null }

    override val type: Int
        get() = 8
}
