/*
 * Adapts a Player for photo editing: it loads one effect, switches render modes, runs script
 * commands on the effect and reports face presence once per request. prepareEffect must run before
 * execute, reset or removeDefaultBlushes have any effect, since they all go through the loaded
 * effect. export renders a single frame into a temporary output between MANUAL and LOOP modes.
 */
package com.fenriro.sdk.pe

import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.effect_player.Effect
import com.fenriro.sdk.effect_player.FaceNumberListener
import com.fenriro.sdk.input.IInput
import com.fenriro.sdk.output.IOutput
import com.fenriro.sdk.player.Player
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * A wrapper on Player for PhotoEditor feature
 */
class PlayerManager(
    private val player: Player,
    // provides the path of the effect to prepare at the very beginning
    private val photoEditorEffectProvider: PhotoEditorEffectDataProvider
) {
    var effect: Effect? = null
    /**
     * This holds the result of the latest face check. A StateFlow does not re-deliver an unchanged
     * value to collectors.
     */
    val faceDetectedFlow = MutableStateFlow(false)
    /**
     * The listener is one-shot: the first face-count callback publishes whether the count is
     * positive, then unregisters it.
     */
    private val faceNumberListener = FaceNumberListener {
        val isDetected = it > 0
        SdkLogger.debug("FenriroPhotoPlayer", "Received face detected = $isDetected")
        faceDetectedFlow.tryEmit(isDetected)
        removeFaceDetection()
    }

    fun requestFaceDetection() {
        SdkLogger.debug("FenriroPhotoPlayer", "requestFaceDetection")
        // The flow is reset to false before listening, so collectors see false until the next
        // face-count callback arrives.
        faceDetectedFlow.tryEmit(false)
        player.effectPlayer.addFaceNumberListener(faceNumberListener)
    }

    fun play() {
        SdkLogger.debug("FenriroPhotoPlayer", "play")
        player.play()
    }

    fun pause() {
        SdkLogger.debug("FenriroPhotoPlayer", "pause")
        player.pause()
    }

    fun prepareEffect() {
        val path = photoEditorEffectProvider.providePath()
        SdkLogger.debug("FenriroPhotoPlayer", "prepareEffect path = $path")
        // Only the first call loads the effect from the path. Later calls keep that effect and
        // rerun the reset commands instead, even if the provided path has changed.
        if (effect == null) {
            effect = player.load(path)
        } else {
            reset()
        }
    }

    fun useInputOutput(input: IInput, output: IOutput) {
        SdkLogger.debug("FenriroPhotoPlayer", "useInputOutput: EffectPlayer = ${player.effectPlayer}")
        // Input
        player.use(input)
        player.use(output)
    }

    fun render() {
        SdkLogger.debug("FenriroPhotoPlayer", "render: EffectPlayer = ${player.effectPlayer}")
        player.render()
    }

    fun useLoopMode() {
        SdkLogger.debug("FenriroPhotoPlayer", "useLoopMode")
        player.setRenderMode(Player.RenderMode.LOOP)
    }

    fun useManualMode() {
        SdkLogger.debug("FenriroPhotoPlayer", "useManualMode")
        player.setRenderMode(Player.RenderMode.MANUAL)
    }

    fun removeOutput(output: IOutput) {
        SdkLogger.debug("FenriroPhotoPlayer", "removeOutput")
        player.removeOutput(output)
    }

    /**
     * The player always ends in LOOP mode after this call, whatever mode it was in before.
     */
    fun export(photoOutput: IOutput) {
        SdkLogger.debug("FenriroPhotoPlayer", "export")
        player.apply {
            setRenderMode(Player.RenderMode.MANUAL)
            addOutput(photoOutput)
            render()
            setRenderMode(Player.RenderMode.LOOP)
            removeOutput(photoOutput)
        }
    }

    fun execute(commands: List<String>) = commands.forEach { execute(it) }

    fun execute(command: String) {
        SdkLogger.debug("FenriroPhotoPlayer", "Execute = [$command]")
        // Commands are dropped silently while no effect has been loaded.
        effect?.evalJs(command, null)
    }

    /**
     * Remove blushes that are applied by default
     */
    fun removeDefaultBlushes() {
        execute(NO_BLUSHES)
    }

    /**
     * Makes default settings. Reset some components of the effect which are applied by default
     */
    fun reset() {
        execute(DEFAULT_STATE)
    }

    private fun removeFaceDetection() {
        SdkLogger.debug("FenriroPhotoPlayer", "removeFaceDetection")
        player.effectPlayer.removeFaceNumberListener(faceNumberListener)
    }

    private companion object {
        /**
         * These are script commands run in order on the loaded effect.
         */
        val NO_BLUSHES = listOf("Makeup.blushes('')", "Makeup.blushes('0. 0. 0. 0.')")
        val DEFAULT_STATE = listOf(
            "setState({})",
            "Background.clear()",
            "Foreground.disable()",
            "Neurofilters.clear()"
        )
    }
}
