package com.fenriro.sdk.core.effects

import android.net.Uri
import android.util.Size
import java.util.UUID

/**
 * An effect applied to the video over a time range.
 */
interface EffectDrawable {
    val uuid: UUID

    /**
     * Draw type of the effect, e.g. 1 visual, 3 speed, 4 mask, 6 blur, 8 transition.
     */
    val type: Int
}

/**
 * An effect drawn on the frames by an [EffectRenderer].
 */
interface VisualEffectDrawable : EffectDrawable {

    /**
     * Effects with the same key can share a renderer.
     */
    val cacheKey: String

    /**
     * Creates the renderer; needs a current GL context.
     */
    fun createEffectRenderer(drawSize: Size): EffectRenderer

    /**
     * Gives the parameters passed to the renderer on each frame.
     */
    fun getRenderParamsProvider(): RenderParamsProvider
}

/**
 * A visual effect loaded from an effect folder or file at [effectUri].
 */
interface VisualMaskEffectDrawable : VisualEffectDrawable {
    val effectUri: Uri
}

/**
 * Changes the playback speed: below 1 slower, above 1 faster.
 */
interface SpeedEffectDrawable : EffectDrawable {
    val speed: Float
}

/**
 * Changes the sound through an audio filter graph.
 */
interface EqualizerEffect : EffectDrawable {
    val filterGraph: String
}

/**
 * Provides a new effect of one kind on each call.
 */
interface EffectProvider<out T : EffectDrawable> {
    fun provide(): T
}
