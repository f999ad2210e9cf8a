package com.fenriro.sdk.core.effects

import java.nio.FloatBuffer

/**
 * Draws an effect; every call needs the GL context the renderer was created in.
 */
interface EffectRenderer {

    /**
     * Draws texture [input] with the effect into framebuffer [output].
     *
     * @param params parameters from the effect's [RenderParamsProvider]
     * @param timeLocalSec time since the effect started
     * @param timeGlobalSec time of the frame in the video
     */
    fun render(input: Int, output: Int, params: FloatBuffer?, timeLocalSec: Float, timeGlobalSec: Float)

    fun release()
}

/**
 * Gives the parameters of an effect for the frame being drawn; null when it has none.
 */
fun interface RenderParamsProvider {
    fun provide(): FloatBuffer?
}
