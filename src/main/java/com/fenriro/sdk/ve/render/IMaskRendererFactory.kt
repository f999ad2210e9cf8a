package com.fenriro.sdk.ve.render

import com.fenriro.sdk.core.params.ConsistencyMode

/**
 * Makes the renderer of AR masks for frames of width x height; call on the GL thread.
 */
interface IMaskRendererFactory {
    fun createMaskRenderer(width: Int, height: Int, consistencyMode: ConsistencyMode): IMaskRenderer
}

/**
 * Draws an AR mask over frames. Call on the GL thread that made it.
 */
interface IMaskRenderer {

    /**
     * Draws the frame in inputTexture with the mask of the effect folder effectPath into the
     * framebuffer outputFramebuffer.
     */
    fun render(inputTexture: Int, outputFramebuffer: Int, effectPath: String)

    fun release()
}
