/*
 * Supplies editor effect players: one camera player that is cached and reused until cleared, and a
 * new offline video player for each request. Construction loads the native library and initializes
 * the utility manager, so both happen before any player can be built. The camera player's size is
 * the optimal camera preview size, adjusted to the aspect ratio from aspectRatioProvider. Both
 * kinds of player are built by FenriroClassFactory with the configured maxFaces.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.util.Size
import com.fenriro.sdk.core.AREffectPlayerProvider
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EditorUtilityManager
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.domain.AspectRatioProvider

internal class FenriroAREffectPlayerProvider(
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider,
    private val maxFaces: Int,
    editorUtilityManager: EditorUtilityManager
) : AREffectPlayerProvider {
    // Stored instance of the camera effect player.
    private var cameraEffectPlayerInstance: EditorEffectPlayer? = null

    /**
     * Runs once per provider instance. If the library cannot be loaded, System.loadLibrary throws
     * UnsatisfiedLinkError, and initialize is never reached.
     */
    init {
        System.loadLibrary("native-core-sdk")
        editorUtilityManager.initialize()
    }

    override fun canApplyEffects(): Boolean = true

    override fun provideCameraEffectPlayer(): EditorEffectPlayer {
        // Returns the cached player if there is one. Otherwise it creates a player and stores it,
        // so later calls get the same instance until clearCameraEffectPlayer is called.
        return cameraEffectPlayerInstance ?: createCameraEffectPlayer().apply {
            cameraEffectPlayerInstance = this
        }
    }

    override fun clearCameraEffectPlayer() {
        // Only drops the reference, and the next provideCameraEffectPlayer builds a new player.
        cameraEffectPlayerInstance = null
    }

    override fun provideVideoEffectPlayer(size: Size): EditorEffectPlayer {
        // Not cached: each call builds a new player sized to the requested output.
        return createVideoEffectPlayer(size)
    }

    private fun createCameraEffectPlayer(): EditorEffectPlayer {
        val correctPreviewSize = mediaResolutionProvider.provideOptimalCameraPreviewSize()
        val correctPreviewSizeWithValidAspectRatio = mediaSizeResolver.resolveSize(
            correctPreviewSize, aspectRatioProvider.provide()
        )
        return FenriroClassFactory.createCameraEffectPlayer(
            correctPreviewSizeWithValidAspectRatio,
            maxFaces
        )
    }

    private fun createVideoEffectPlayer(outputSize: Size): EditorEffectPlayer {
        return FenriroClassFactory.createOfflineVideoEffectPlayer(outputSize, maxFaces)
    }
}
