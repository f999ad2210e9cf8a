/*
 * Renders one frame through a pair of offscreen RGBA framebuffers. The source texture is copied
 * into the first, and each active effect reads the current buffer and writes the other. The last
 * result is drawn, rotated, into the caller's framebuffer and viewport. Mask effects go to the
 * mask renderer. Other effects go to renderers cached by their drawable's cache key until release.
 */
package com.fenriro.sdk.ve.render

import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Size
import com.fenriro.sdk.core.effects.EffectRenderer
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.effects.VisualTimedEffect
import com.fenriro.sdk.ve.ext.DurationHelper

/**
 * Draws video frames with the visual effects active at their time: the auto cut effects first,
 * then the filter stack from bottom to top, each one working on the result of the one before.
 * Masks go through the mask renderer. Everything runs on the GL thread of the caller.
 */
class GLEffectsDrawer private constructor(
    private val maskRenderer: IMaskRenderer,
    private val totalPositionProvider: DurationHelper,
    private val filterStack: List<VisualTimedEffect>,
    private val autocutStack: List<VisualTimedEffect>,
    private val width: Int,
    private val height: Int,
    private val debugMode: Boolean
) {

    private val copier = TextureCopier()
    private val buffers = arrayOf(FrameBuffer(width, height), FrameBuffer(width, height))
    private val renderers = mutableMapOf<String, EffectRenderer>()
    private val identity = BnBGLUtils.getIdentityMatrix()
    private val outputMatrix = FloatArray(16)

    /**
     * Draws the texture (external OES when isExternalOes) at positionMs of the timeline, timeBundle
     * being the same point as window and time, into viewport of the current framebuffer.
     * mvpMatrix places the frame and texMatrix maps its texture coordinates; rotationDegrees turns
     * the result clockwise.
     */
    fun drawTexture(
        positionMs: Float,
        textureId: Int,
        timeBundle: TimeBundle,
        viewport: GlViewport,
        mvpMatrix: FloatArray,
        texMatrix: FloatArray,
        rotationDegrees: Int,
        isExternalOes: Boolean
    ) {
        // The caller's framebuffer is saved here, because the offscreen passes rebind, and the
        // final draw must return to it.
        val outputFramebuffer = IntArray(1).also { GLES20.glGetIntegerv(GLES20.GL_FRAMEBUFFER_BINDING, it, 0) }[0]

        // Index of the buffer holding the latest result. Each effect flips it with 1 - current, so
        // three effects leave the result in buffers[1] (0, 1, 0, 1).
        var current = 0
        buffers[current].bind()
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        copier.draw(textureId, isExternalOes, mvpMatrix, texMatrix)

        // Only effects whose range includes the time bundle are drawn; with none, the copied frame
        // goes straight to the output.
        val active = (autocutStack + filterStack).filter { it.includesIn(timeBundle) }
        if (debugMode && active.isNotEmpty()) {
            SdkLogger.debug(TAG, "Draw at $positionMs of ${totalPositionProvider.totalDuration} ms ($timeBundle) with ${active.size} effects")
        }
        active.forEach { effect ->
            val next = 1 - current
            val drawable = effect.drawable
            // No framebuffer is bound before a mask; its target is passed by id to the mask
            // renderer.
            if (drawable is VisualMaskEffectDrawable) {
                maskRenderer.render(buffers[current].textureId, buffers[next].frameBufferId, drawable.effectUri.toString())
            } else {
                buffers[next].bind()
                // One renderer per cache key, made at the frame size on first use and reused for
                // later frames and for effects sharing that key.
                val renderer = renderers.getOrPut(drawable.cacheKey) { drawable.createEffectRenderer(Size(width, height)) }
                renderer.render(
                    buffers[current].textureId,
                    buffers[next].frameBufferId,
                    drawable.getRenderParamsProvider().provide(),
                    (positionMs - effect.startTotal) / MS_IN_SEC,
                    positionMs / MS_IN_SEC
                )
            }
            current = next
        }

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer)
        GLES20.glViewport(viewport.x, viewport.y, viewport.getWidth(), viewport.getHeight())
        // The angle is negated about the z axis so the frame turns clockwise; for example, 90
        // gives a quarter turn clockwise. The texture matrix stays identity, since the buffers are
        // plain 2D textures.
        Matrix.setRotateM(outputMatrix, 0, -rotationDegrees.toFloat(), 0f, 0f, 1f)
        copier.draw(buffers[current].textureId, false, outputMatrix, identity)
    }

    fun release() {
        // Frees only what this drawer made; the mask renderer is passed in and is not released
        // here.
        renderers.values.forEach { it.release() }
        renderers.clear()
        buffers.forEach { it.release() }
        copier.release()
    }

    /**
     * An RGBA texture to draw into.
     */
    private class FrameBuffer(private val width: Int, private val height: Int) {
        val textureId: Int = BnBGLUtils.createTextureObject()
        val frameBufferId: Int

        /**
         * Allocates empty RGBA storage of the frame size and attaches it as colour attachment 0.
         * Texture and framebuffer are then unbound, so later GL calls do not touch them.
         */
        init {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
            GLES20.glTexImage2D(
                GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null
            )
            val ids = IntArray(1)
            GLES20.glGenFramebuffers(1, ids, 0)
            frameBufferId = ids[0]
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId)
            GLES20.glFramebufferTexture2D(
                GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textureId, 0
            )
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        }

        fun bind() {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBufferId)
            GLES20.glViewport(0, 0, width, height)
        }

        fun release() {
            GLES20.glDeleteFramebuffers(1, intArrayOf(frameBufferId), 0)
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        }
    }

    companion object {
        private const val TAG = "GLEffectsDrawer"
        private const val MS_IN_SEC = 1000f

        /**
         * Both stacks are copied, so later changes to the caller's lists do not change what is
         * drawn.
         */
        @JvmStatic
        @JvmOverloads
        fun getEffectsDrawer(
            maskRenderer: IMaskRenderer,
            totalPositionProvider: DurationHelper,
            filterStack: List<VisualTimedEffect>,
            autocutStack: List<VisualTimedEffect>,
            width: Int,
            height: Int,
            debugMode: Boolean = false
        ): GLEffectsDrawer = GLEffectsDrawer(
            maskRenderer,
            totalPositionProvider,
            filterStack.toList(),
            autocutStack.toList(),
            width,
            height,
            debugMode
        )
    }
}
