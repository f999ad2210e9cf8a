package com.fenriro.sdk.playback.internal

import com.fenriro.sdk.core.gl.EglCore

/**
 * Gets the video frames on the player's GL thread, with the frame's context current. The frame
 * texture is valid only during the call.
 */
internal interface PlayerVideoFrameListener {

    /**
     * A frame was decoded and is about to be handed over.
     */
    fun onBeginVideoFrameReceive()

    fun onVideoFrameReceived(frame: Frame)

    /**
     * @param eglCore the context the texture lives in; surfaces for drawing it are made from it
     * @param texMatrix maps the quad's texture coordinates into the texture
     * @param width width of the picture as shown
     * @param height height of the picture as shown
     * @param window index of the range the frame belongs to
     * @param positionMs time of the frame in ms from the start of its range
     */
    class Frame(
        val eglCore: EglCore,
        val textureId: Int,
        val isExternalOes: Boolean,
        val texMatrix: FloatArray,
        val width: Int,
        val height: Int,
        val window: Int,
        val positionMs: Int
    )
}
