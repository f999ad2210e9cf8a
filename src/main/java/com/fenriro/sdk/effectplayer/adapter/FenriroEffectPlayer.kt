/*
 * Adapts the SDK's EffectPlayer to the editor's EditorEffectPlayer interface, mostly by forwarding
 * each call to the wrapped player or to its effect manager. Editor parameter types are converted
 * through FenriroClassFactory before they reach the player. Effect-level commands are sent as
 * JavaScript calls to the currently loaded effect, and they do nothing when no effect is current.
 * The blur flag and the single activation listener are the only state kept here, and
 * loadEffectAsync reads both, so enableBlur must be called before that load to have any effect.
 */
package com.fenriro.sdk.effectplayer.adapter

import android.net.Uri
import android.view.View
import com.fenriro.sdk.Recycler
import com.fenriro.sdk.core.EditorEffectPlayer
import com.fenriro.sdk.core.EffectConfigParser
import com.fenriro.sdk.core.OnEffectActivatedListener
import com.fenriro.sdk.core.effects.ArEffectInfo
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.core.params.FullImageDataParams
import com.fenriro.sdk.core.params.PixelFormatType
import com.fenriro.sdk.core.params.ProcessImageParams
import com.fenriro.sdk.core.params.TextOnMaskInfo
import com.fenriro.sdk.core.params.getEffectPlayerMessage
import com.fenriro.sdk.effect_player.EffectActivatedListener
import com.fenriro.sdk.effect_player.EffectManager
import com.fenriro.sdk.effect_player.EffectPlayer
import java.nio.ByteBuffer

class FenriroEffectPlayer(
    private val effectPlayer: EffectPlayer,
    private val effectConfigParser: EffectConfigParser
) : EditorEffectPlayer {

    companion object {
        /**
         * Zero volume, applied once in init.
         */
        private const val VOLUME_OFF = .0f
    }

    /**
     * Holds the SDK-side wrapper registered by the last loadEffectAsync call, so it can be removed
     * before the next load or in unloadEffect.
     */
    private var effectActivatedListener: com.fenriro.sdk.effect_player.EffectActivatedListener? = null
    private var enableBlur = false
    /**
     * Wraps the player's input manager, which may be null; in that case the wrapper ignores every
     * touch.
     */
    private val inputManager = FenriroInputManager(effectPlayer.inputManager)

    // Do not init the listener till masks touch is required
    private val maskTouchListener by lazy(LazyThreadSafetyMode.NONE) {
        FenriroSdkTouchListener(inputManager)
    }

    init {
        // Runs at construction, so a player without an effect manager makes the constructor throw
        // IllegalStateException.
        getEffectManager(effectPlayer).setEffectVolume(VOLUME_OFF)
    }

    /**
     * The first call creates the lazy mask touch listener.
     */
    override fun getOnTouchListener(): View.OnTouchListener? {
        return getMaskTouchListener()
    }

    override fun getInputManager(): FenriroInputManager {
        return inputManager
    }

    private fun getMaskTouchListener(): View.OnTouchListener {
        return maskTouchListener
    }

    /**
     * Looks the manager up on every call instead of caching it, and throws IllegalStateException
     * when the player returns null.
     */
    private fun getEffectManager(player: EffectPlayer): EffectManager =
        player.effectManager() ?: throw IllegalStateException("Effect manager must not be null")

    private fun removeEffectActivatedListener() {
        effectActivatedListener?.let {
            getEffectManager(effectPlayer).removeEffectActivatedListener(it)
        }
    }

    override fun enableBlur() {
        enableBlur = true
    }

    /**
     * Passes the color string unchanged to the effect's Background.clearColor JS method; nothing
     * happens when no effect is current.
     */
    override fun setBackgroundColor(rgbaColor: String) {
        getEffectManager(effectPlayer).current()?.let {
            it.callJsMethod("Background.clearColor", rgbaColor)
        }
    }

    override fun setEffectSize(width: Int, height: Int) {
        getEffectManager(effectPlayer).apply {
            setEffectSize(width, height)
        }
    }

    override fun playbackPlay() {
        effectPlayer.playbackPlay()
    }

    override fun playbackPause() {
        effectPlayer.playbackPause()
    }

    override fun loadEffect(path: String) {
        getEffectManager(effectPlayer).load(path)
    }

    override fun loadEffectAsync(
        path: String,
        listener: OnEffectActivatedListener?
    ) {
        // Drops the previous wrapper first, so a listener from an earlier load does not fire for
        // this one.
        removeEffectActivatedListener()
        if (listener != null) {
            // Wraps the editor listener in the SDK listener type and keeps it for later removal; a
            // null listener leaves none registered.
            this.effectActivatedListener = EffectActivatedListener {
                listener.onEffectActivated(it)
            }.also {
                getEffectManager(effectPlayer).addEffectActivatedListener(it)
            }
        }
        // Blur is switched on through evalJs on the effect that loadAsync returns, and only when
        // enableBlur was called earlier; a null result skips this step.
        getEffectManager(effectPlayer).loadAsync(path) ?.also {
            if (enableBlur) {
                it.evalJs("enableBlur()", null)
            }
        }
    }

    override fun unloadEffect() {
        // The activation listener is removed here before the synchronous load; unloadEffectAsync
        // below does not remove it.
        removeEffectActivatedListener()
        getEffectManager(effectPlayer).load("")
    }

    override fun unloadEffectAsync() {
        getEffectManager(effectPlayer).loadAsync("")
    }

    override fun destroy() {
        Recycler.recycle(effectPlayer)
    }

    override fun surfaceCreated(width: Int, height: Int) {
        effectPlayer.surfaceCreated(width, height)
    }

    override fun surfaceChanged(width: Int, height: Int) {
        effectPlayer.surfaceChanged(width, height)
    }

    override fun surfaceDestroyed() {
        effectPlayer.surfaceDestroyed()
    }

    override fun draw(): Long {
        return effectPlayer.draw()
    }

    override fun captureBlit(width: Int, height: Int) {
        effectPlayer.captureBlit(width, height)
    }

    override fun readPixels(w: Int, h: Int): ByteBuffer? {
        // Reading pixels is not supported by this adapter
        return null
    }

    override fun processImage(
        fullImageDataParams: FullImageDataParams,
        pixelFormatType: PixelFormatType,
        processImageParams: ProcessImageParams
    ): ByteBuffer? {
        // Converts the editor's image and pixel-format parameters through FenriroClassFactory and
        // returns the data buffer of the player's result.
        return effectPlayer.processImage(
            FenriroClassFactory.createFullImageData(fullImageDataParams),
            FenriroClassFactory.createPixelFormat(pixelFormatType)
        ).data
    }

    override fun pushFrame(fullImageDataParams: FullImageDataParams) {
        effectPlayer.pushFrame(FenriroClassFactory.createFullImageData(fullImageDataParams))
    }

    override fun pushFrameWithNumber(fullImageDataParams: FullImageDataParams, frameNum: Long) {
        effectPlayer.pushFrameWithNumber(FenriroClassFactory.createFullImageData(fullImageDataParams), frameNum)
    }

    override fun setTextOnMask(textOnMaskInfo: TextOnMaskInfo) {
        // Serializes the text info with getEffectPlayerMessage and sends it to the current
        // effect's setTextOnMask JS method.
        getEffectManager(effectPlayer).current()
            ?.callJsMethod("setTextOnMask", getEffectPlayerMessage(textOnMaskInfo))
    }

    override fun setExternalCameraTexture(textureId: Int, width: Int, height: Int) {
        effectPlayer.setExternalCameraTexture(textureId, width, height)
    }

    override fun setRenderConsistencyMode(consistencyMode: ConsistencyMode) {
        effectPlayer.setRenderConsistencyMode(FenriroClassFactory.createConsistencyMode(consistencyMode))
    }

    override fun getArEffectInfo(path: String): ArEffectInfo {
        // Called on EffectManager itself rather than on this player's manager, so the info is read
        // by path without loading the effect.
        val effectInfo = EffectManager.getEffectInfo(path)
        val usesBgSeparation = effectInfo.usesBgSeparation
        val usesTouches = effectInfo.usesTouches
        val uri = Uri.parse(path)
        // Duration comes from the config parser, which reads the path as a Uri, separately from
        // the SDK's own effect info.
        val duration = effectConfigParser.getEffectDuration(uri)

        return ArEffectInfo(path, usesBgSeparation, usesTouches, duration = duration)
    }

    override fun setUseExtCamTex(use: Boolean) {
        effectPlayer.setUseExtCamTex(use)
    }

    override fun invokeAction(code: String) {
        // Runs the given code in the current effect with no result callback, so nothing is
        // returned to the caller.
        getEffectManager(effectPlayer).current()?.evalJs(code, null)
    }

    override fun setIntensity(intensity: Float) {
        // Builds the call from the float's string form; for example, 0.5f becomes setAll(0.5).
        getEffectManager(effectPlayer).current()?.evalJs("setAll($intensity)", null)
    }

    override fun playbackStop() {
        effectPlayer.playbackStop()
    }
}
