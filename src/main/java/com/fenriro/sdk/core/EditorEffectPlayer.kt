/*
 * Defines the effect player contract that camera and editor code call. It covers loading and
 * unloading effects (directly or asynchronously), playback control, surface lifecycle callbacks,
 * and feeding camera frames or an external texture. It also covers drawing, reading results back
 * as byte buffers, and passing touches and actions to the effect. Two small contracts sit beside
 * it: one for the async-load notification and one for touch input.
 */
package com.fenriro.sdk.core

import android.view.View
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.core.params.TouchParams
import java.nio.ByteBuffer
import java.util.HashMap

/**
 * The effect player as the editor and camera see it: effects, playback, surface, frames.
 */
interface EditorEffectPlayer {

    /**
     * Nullable, so a player may have no touch listener to attach.
     */
    fun getOnTouchListener(): View.OnTouchListener?

    fun getInputManager(): EditorInputManager

    fun enableBlur()

    fun setBackgroundColor(rgbaColor: String)

    fun setEffectSize(width: Int, height: Int)

    fun playbackPlay()

    fun playbackPause()

    fun playbackStop()

    fun loadEffect(path: String)

    /**
     * The listener may be null. When one is given, it is notified through
     * OnEffectActivatedListener.
     */
    fun loadEffectAsync(path: String, listener: OnEffectActivatedListener?)

    fun unloadEffect()

    fun unloadEffectAsync()

    fun destroy()

    fun surfaceCreated(width: Int, height: Int)

    fun surfaceChanged(width: Int, height: Int)

    fun surfaceDestroyed()

    /**
     * Returns the number of the drawn frame.
     */
    fun draw(): Long

    fun captureBlit(width: Int, height: Int)

    /**
     * The result is nullable, so a caller has to handle getting no buffer.
     */
    fun readPixels(w: Int, h: Int): ByteBuffer?

    fun processImage(
        fullImageDataParams: FullImageDataParams,
        pixelFormatType: PixelFormatType,
        processImageParams: ProcessImageParams
    ): ByteBuffer?

    fun pushFrame(fullImageDataParams: FullImageDataParams)

    fun pushFrameWithNumber(fullImageDataParams: FullImageDataParams, frameNum: Long)

    fun setTextOnMask(textOnMaskInfo: TextOnMaskInfo)

    fun setExternalCameraTexture(textureId: Int, width: Int, height: Int)

    fun setRenderConsistencyMode(consistencyMode: ConsistencyMode)

    fun getArEffectInfo(path: String): ArEffectInfo

    fun setUseExtCamTex(use: Boolean)

    fun invokeAction(code: String)

    fun setIntensity(intensity: Float)
}

/**
 * Told the path of an effect once it has been loaded asynchronously.
 */
fun interface OnEffectActivatedListener {
    fun onEffectActivated(url: String)
}

/**
 * Takes touches, keyed by pointer id, and hands them to the effect.
 */
interface EditorInputManager {
    fun onTouchesBegan(touches: HashMap<Long, TouchParams>)
    fun onTouchesMoved(touches: HashMap<Long, TouchParams>)
    fun onTouchesEnded(touches: HashMap<Long, TouchParams>)
    fun onTouchesCancelled(touches: HashMap<Long, TouchParams>)
}
