/*
 * Makes mask renderers that pass each frame to a video effect player of the frame size when the
 * provider can apply effects. Otherwise they copy the input texture into the output framebuffer.
 * The player is configured and started once, at creation. Each renderer loads an effect only when
 * the path changes, and frees the player and copier on release.
 */
package com.fenriro.sdk.ve.render

import android.opengl.GLES20
import android.util.Size
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.params.ConsistencyMode

/**
 * Masks are drawn by the video effect player; without one (no Face AR on this device or licence)
 * frames pass unchanged.
 */
class EffectPlayerMaskRendererFactory(
    private val effectPlayerProvider: AREffectPlayerProvider
) : IMaskRendererFactory {

    override fun createMaskRenderer(width: Int, height: Int, consistencyMode: ConsistencyMode): IMaskRenderer {
        val player = if (effectPlayerProvider.canApplyEffects()) {
            effectPlayerProvider.provideVideoEffectPlayer(Size(width, height))
        } else {
            null
        }
        // The consistency mode, surface creation and change, and playback start all happen before
        // any render call; with no player, all of this is skipped.
        player?.apply {
            setRenderConsistencyMode(consistencyMode)
            surfaceCreated(width, height)
            surfaceChanged(width, height)
            playbackPlay()
        }
        return EffectPlayerMaskRenderer(player, width, height)
    }

    private class EffectPlayerMaskRenderer(
        private val player: EditorEffectPlayer?,
        private val width: Int,
        private val height: Int
    ) : IMaskRenderer {

        private var loadedEffectPath: String? = null
        private val copier by lazy { TextureCopier() }

        override fun render(inputTexture: Int, outputFramebuffer: Int, effectPath: String) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, outputFramebuffer)
            GLES20.glViewport(0, 0, width, height)
            if (player == null) {
                copier.draw(inputTexture, false, IDENTITY, IDENTITY)
                return
            }
            // Loading only on a change of path keeps one effect running across frames instead of
            // reloading it for every frame.
            if (effectPath != loadedEffectPath) {
                player.loadEffect(effectPath)
                loadedEffectPath = effectPath
            }
            // The input texture and frame size are given to the player as its camera texture
            // before it draws.
            player.setExternalCameraTexture(inputTexture, width, height)
            player.draw()
        }

        override fun release() {
            player?.apply {
                unloadEffect()
                surfaceDestroyed()
                destroy()
            }
            copier.release()
        }
    }

    private companion object {
        val IDENTITY = FloatArray(16).also { android.opengl.Matrix.setIdentityM(it, 0) }
    }
}
