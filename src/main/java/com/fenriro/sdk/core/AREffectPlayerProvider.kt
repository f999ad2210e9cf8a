package com.fenriro.sdk.core

import android.util.Size
import com.fenriro.sdk.core.domain.AspectRatioProvider

/**
 * Gives the effect players for the camera and for offline video processing.
 */
interface AREffectPlayerProvider {

    /**
     * False when AR effects cannot be applied on this device or licence.
     */
    fun canApplyEffects(): Boolean

    fun provideCameraEffectPlayer(): EditorEffectPlayer?

    fun clearCameraEffectPlayer()

    fun provideVideoEffectPlayer(size: Size): EditorEffectPlayer?
}

/**
 * Used when Face AR is not supported by the device or the licence: no effect player is given.
 */
@Suppress("UNUSED_PARAMETER")
class SimpleEffectPlayerManager(
    mediaSizeResolver: MediaSizeResolver,
    mediaResolutionProvider: MediaResolutionProvider,
    aspectRatioProvider: AspectRatioProvider
) : AREffectPlayerProvider {

    override fun canApplyEffects(): Boolean = false

    override fun provideCameraEffectPlayer(): EditorEffectPlayer? = null

    override fun clearCameraEffectPlayer() = Unit

    override fun provideVideoEffectPlayer(size: Size): EditorEffectPlayer? = null
}
