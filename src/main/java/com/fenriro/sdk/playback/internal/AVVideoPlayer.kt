/*
 * Turns timeline positions from callers into the per-range time bundles the wrapper works in, and
 * turns each frame's bundle back into timeline ms for the callback. prepare must run first: it
 * makes the wrapper, and most public calls return early until it has. Caller threads write the
 * volatile fields (surface, sizes, effects, ranges), and the video thread reads them when it
 * draws. The GL objects are made, used and freed only by the video-side code: draw, and the
 * release callback. After release, prepare can run again with a fresh wrapper.
 */
package com.fenriro.sdk.playback.internal

import android.opengl.GLES20
import android.opengl.Matrix
import android.util.Size
import android.view.Surface
import android.view.SurfaceHolder
import com.fenriro.sdk.core.effects.VisualMaskEffectDrawable
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.core.gl.WindowSurface
import com.fenriro.sdk.core.params.ConsistencyMode
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.PlayerScaleType
import com.fenriro.sdk.playback.PlayerState
import com.fenriro.sdk.playback.VideoPlayer
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.effects.Effects
import com.fenriro.sdk.ve.effects.SpeedTimedEffect
import com.fenriro.sdk.ve.effects.music.MusicEffect
import com.fenriro.sdk.ve.ext.DurationHelper
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import com.fenriro.sdk.ve.render.IMaskRenderer
import com.fenriro.sdk.ve.render.IMaskRendererFactory
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * The video player of the editor screens: a [PlayerWrapper] plays the ranges and their sound, and
 * each frame is drawn here with the visual effects onto the surface, on the wrapper's video
 * thread. While paused, changes that alter the picture show the current frame again.
 */
internal class AVVideoPlayer(
    private val wrapperFactory: PlayerWrapperFactory,
    private val maskRendererFactory: IMaskRendererFactory,
    private val scaleType: PlayerScaleType
) : VideoPlayer, PlayerVideoFrameListener, PlayerWrapper.Listener, SurfaceHolder.Callback {

    /**
     * Set only in prepare; it is read only behind an isPrepared check, because reading it earlier
     * throws.
     */
    private lateinit var wrapper: PlayerWrapper

    /**
     * Set last in prepare and cleared first in release, so calls made during release or after it
     * skip the wrapper.
     */
    @Volatile
    override var isPrepared: Boolean = false
        private set

    /**
     * The size effects are drawn at; draw skips frames while either side is 0.
     */
    @Volatile
    private var drawSize = Size(0, 0)

    @Volatile
    private var callback: VideoPlayer.Callback? = null

    @Volatile
    private var maskEffectsListener: VideoPlayer.MaskEffectsListener? = null

    @Volatile
    private var effects = Effects()

    /**
     * Starts true so the first frame builds a drawer; cleared only in obtainDrawer.
     */
    @Volatile
    private var effectsChanged = true

    /**
     * Read on the video thread for the rotation of each frame's range.
     */
    @Volatile
    private var ranges: List<VideoRecordRange> = emptyList()

    /**
     * The last list sent to wrapper.setSpeed, kept so an equal list is not sent again.
     */
    private var speedEffects: List<SpeedTimedEffect> = emptyList()
    /**
     * Shared with the drawer; maps between timeline ms and per-range time bundles.
     */
    private val durationHelper = DurationHelper()

    /**
     * The holder whose callbacks this object is registered for.
     */
    private var holder: SurfaceHolder? = null

    /**
     * Null means frames are decoded but not drawn.
     */
    @Volatile
    private var surface: Surface? = null

    /**
     * Zero until the surface frame or surfaceChanged gives a size.
     */
    @Volatile
    private var surfaceSize = Size(0, 0)

    // Used on the video thread only.
    private var windowSurface: WindowSurface? = null
    /**
     * The Surface the current windowSurface was made for, compared by identity to notice a new or
     * cleared surface.
     */
    private var windowSurfaceTarget: Surface? = null
    private var drawer: GLEffectsDrawer? = null
    /**
     * Kept across drawer rebuilds while the draw size stays the same.
     */
    private var maskRenderer: LazyMaskRenderer? = null
    /**
     * The last viewport reported, so onViewportChanged fires only on a change.
     */
    private var viewport: GlViewport? = null
    private val mvpMatrix = FloatArray(16)

    override fun prepare(size: Size) {
        // A second call keeps the first size; call setVideoSize to change it.
        if (isPrepared) return
        drawSize = size
        speedEffects = emptyList()
        // init comes before the other wrapper calls, as PlayerWrapper requires; no audio listener
        // is given.
        wrapper = wrapperFactory.providePlayerWrapper().apply {
            init(this@AVVideoPlayer, null)
            setListener(this@AVVideoPlayer)
            setDrawSize(size)
        }
        isPrepared = true
    }

    override fun setVideoSize(size: Size) {
        // An equal size does nothing; otherwise the drawer is rebuilt on the next frame and a
        // paused frame is drawn again.
        if (!isPrepared || size == drawSize) return
        drawSize = size
        effectsChanged = true
        wrapper.setDrawSize(size)
        redraw()
    }

    override fun setSurfaceHolder(holder: SurfaceHolder) {
        if (this.holder === holder) return
        this.holder?.removeCallback(this)
        this.holder = holder
        // Cleared so frames stop going to the old holder's surface until the new one is known.
        surface = null
        holder.addCallback(this)
        // If the surface already exists, surfaceCreated has already fired and will not come again,
        // so it is taken here with its size.
        holder.surface?.takeIf { it.isValid }?.let { valid ->
            surface = valid
            holder.surfaceFrame?.let { surfaceSize = Size(it.width(), it.height()) }
            redraw()
        }
    }

    override fun clearSurfaceHolder(holder: SurfaceHolder) {
        if (this.holder !== holder) return
        holder.removeCallback(this)
        this.holder = null
        // The window surface itself is freed on the next frame, when prepareWindowSurface sees
        // null.
        surface = null
    }

    override fun setCallback(callback: VideoPlayer.Callback?) {
        this.callback = callback
    }

    override fun setMaskEffectsListener(listener: VideoPlayer.MaskEffectsListener?) {
        maskEffectsListener = listener
    }

    override fun setVideoRanges(videoRanges: List<VideoRecordRange>, seekPositionMs: Int) {
        if (!isPrepared) return
        ranges = videoRanges
        // The helper gets the new ranges before the conversion, so seekPositionMs is mapped onto
        // the new timeline.
        durationHelper.setVideoRanges(videoRanges)
        val seekPosition = durationHelper.getTimeBundleFromTotalPosition(seekPositionMs)
        val durations = wrapper.putVideoRanges(videoRanges, seekPosition)
        callback?.onRangeDurationsMsUpdated(durations)
    }

    override fun setEffects(effects: Effects) {
        if (!isPrepared) return
        this.effects = effects
        // The drawer is rebuilt on the next frame with these stacks.
        effectsChanged = true
        val newSpeedEffects = effects.speedStack.toList()
        if (newSpeedEffects != speedEffects) {
            speedEffects = newSpeedEffects
            wrapper.setSpeed(newSpeedEffects)
        }
        // Called on every setEffects, even when the masks did not change.
        maskEffectsListener?.onMaskEffectsChanged(
            effects.visualStack.filter { it.drawable is VisualMaskEffectDrawable }
        )
        redraw()
    }

    override fun setMusicEffects(musicEffects: List<MusicEffect>) {
        if (isPrepared) wrapper.setMusicEffects(musicEffects)
    }

    override fun updateMusicEffect(musicEffect: MusicEffect) {
        if (isPrepared) wrapper.updateMusicEffect(musicEffect)
    }

    override fun setVolume(volume: Float) {
        if (isPrepared) wrapper.setVideoVolume(volume)
    }

    override fun play(repeat: Boolean) {
        if (!isPrepared) return
        // After the end without repeat, playing starts over.
        if (wrapper.isEnded()) wrapper.rewind()
        wrapper.play(repeat)
    }

    override fun pause() {
        if (isPrepared) wrapper.pause()
    }

    override fun seekTo(positionMs: Int, fromUser: Boolean) {
        if (!isPrepared) return
        // Timeline ms become a range index and offset before the wrapper sees them.
        wrapper.seekTo(durationHelper.getTimeBundleFromTotalPosition(positionMs), fromUser)
    }

    override fun release(wait: Boolean) {
        if (!isPrepared) return
        isPrepared = false
        holder?.removeCallback(this)
        holder = null
        surface = null
        val released = CountDownLatch(1)
        // The GL objects are freed in the wrapper's release callback, so the video side is not
        // drawing while they go.
        wrapper.release {
            releaseGl()
            released.countDown()
        }
        // With wait the caller blocks for at most RELEASE_TIMEOUT_MS, then logs and returns
        // anyway; without wait it returns at once.
        if (wait && !released.await(RELEASE_TIMEOUT_MS, TimeUnit.MILLISECONDS)) {
            SdkLogger.warning(TAG, "Player was not released in time")
        }
    }

    // PlayerWrapper.Listener

    override fun onStateChanged(state: PlayerState) {
        // The wrapper keeps playing the sound after the end: it is paused here.
        if (state == PlayerState.FINISHED) wrapper.pause()
        callback?.onPlayStateChanged(state)
    }

    override fun onError(error: PlaybackError) {
        callback?.onVideoPlaybackError(error)
    }

    // SurfaceHolder.Callback

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The size comes with surfaceChanged, which also redraws.
        surface = holder.surface
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        surface = holder.surface
        surfaceSize = Size(width, height)
        redraw()
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        surface = null
    }

    // PlayerVideoFrameListener, on the video thread

    override fun onBeginVideoFrameReceive() = Unit

    override fun onVideoFrameReceived(frame: PlayerVideoFrameListener.Frame) {
        // Timeline position = length of the ranges before the frame's window + offset in its
        // range; e.g. 5000 before window 2 and 300 in it gives 5300.
        val positionMs = durationHelper.calculateDurationTillWindow(frame.window) + frame.positionMs
        draw(frame, positionMs)
        callback?.onVideoPositionChanged(positionMs)
    }

    private fun draw(frame: PlayerVideoFrameListener.Frame, positionMs: Int) {
        // No window surface means the frame is skipped; makeCurrent must come before any GL call.
        val target = prepareWindowSurface(frame.eglCore) ?: return
        target.makeCurrent()
        val size = drawSize
        val outSize = surfaceSize
        if (size.width <= 0 || size.height <= 0 || outSize.width <= 0 || outSize.height <= 0) return
        val drawer = obtainDrawer(size)
        updateViewport(size, outSize)
        // Rotation 0 when the frame's window has no range in the list.
        setupMvp(frame, size, ranges.getOrNull(frame.window)?.rotation?.angle ?: 0F)

        // Clears the whole window black so the bars outside the viewport stay black.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0)
        GLES20.glViewport(0, 0, outSize.width, outSize.height)
        GLES20.glClearColor(0F, 0F, 0F, 1F)
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT)
        val timeBundle = TimeBundle(frame.window, frame.positionMs)
        try {
            drawer.drawTexture(
                positionMs.toFloat(),
                frame.textureId,
                timeBundle,
                viewport ?: return,
                mvpMatrix,
                frame.texMatrix,
                0,
                frame.isExternalOes
            )
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Drawing effects failed: $e")
            // Blames the last visual effect active at this time; with none, the failure is
            // reported as a video error. The buffers are still swapped.
            val effect = effects.visualStack.lastOrNull { it.includesIn(timeBundle) }
            callback?.onVideoPlaybackError(
                effect?.let { PlaybackError.Effects(it.provideUuid(), e) } ?: PlaybackError.Video(e)
            )
        }
        target.swapBuffers()
    }

    private fun prepareWindowSurface(eglCore: EglCore): WindowSurface? {
        val target = surface
        // Any change of surface frees the old window surface, even when the new one is null or
        // invalid.
        if (target !== windowSurfaceTarget) {
            windowSurface?.release()
            windowSurface = null
            // Remembered even if creation fails, so a failing surface is not retried every frame,
            // only after the surface changes.
            windowSurfaceTarget = target
            if (target != null && target.isValid) {
                windowSurface = runCatching { WindowSurface(eglCore, target, false) }
                    .onFailure { SdkLogger.warning(TAG, "Cannot draw to the surface: $it") }
                    .getOrNull()
            }
        }
        return windowSurface
    }

    private fun obtainDrawer(size: Size): GLEffectsDrawer {
        // Reused as long as neither setEffects nor setVideoSize has run since it was built.
        drawer?.takeIf { !effectsChanged }?.let { return it }
        drawer?.release()
        val masks = maskRenderer?.takeIf { it.size == size } ?: LazyMaskRenderer(size).also {
            maskRenderer?.release()
            maskRenderer = it
        }
        // Cleared before effects is read, so a setEffects arriving after this read sets it again
        // and the next frame rebuilds.
        effectsChanged = false
        val current = effects
        return GLEffectsDrawer.getEffectsDrawer(
            masks,
            durationHelper,
            current.visualStack.toList(),
            current.autocutStack.toList(),
            size.width,
            size.height
        ).also { drawer = it }
    }

    /**
     * Example: draw size 1080x1920 on a 1080x1080 surface. Fit gives scale 0.5625 and a 608x1080
     * viewport at (236, 0). Crop gives scale 1 and a 1080x1920 viewport at (0, -420).
     */
    private fun updateViewport(size: Size, outSize: Size) {
        val scale = if (scaleType == PlayerScaleType.SCALE_TYPE_CENTER_CROP) {
            max(outSize.width.toFloat() / size.width, outSize.height.toFloat() / size.height)
        } else {
            min(outSize.width.toFloat() / size.width, outSize.height.toFloat() / size.height)
        }
        val width = (size.width * scale).roundToInt()
        val height = (size.height * scale).roundToInt()
        val newViewport = GlViewport((outSize.width - width) / 2, (outSize.height - height) / 2, width, height)
        if (newViewport != viewport) {
            viewport = newViewport
            callback?.onViewportChanged(newViewport)
        }
    }

    /**
     * Fits the frame, turned clockwise by the range's rotation, inside the draw size.
     */
    private fun setupMvp(frame: PlayerVideoFrameListener.Frame, size: Size, rotation: Float) {
        val frameWidth = frame.width.coerceAtLeast(1).toFloat()
        val frameHeight = frame.height.coerceAtLeast(1).toFloat()
        // A 90 or 270 degree turn swaps the frame's width and height when fitting.
        val turned = rotation.roundToInt() % 180 != 0
        val shownWidth = if (turned) frameHeight else frameWidth
        val shownHeight = if (turned) frameWidth else frameHeight
        val fit = min(size.width / shownWidth, size.height / shownHeight)
        Matrix.setIdentityM(mvpMatrix, 0)
        // The steps apply right to left: frame half-extents × fit, then the turn by -rotation,
        // then 2/size into -1..1. Example: a 1920x1080 frame turned 90 into 1080x1920 has fit 1
        // and fills the draw area.
        Matrix.scaleM(mvpMatrix, 0, 2F / size.width, 2F / size.height, 1F)
        Matrix.rotateM(mvpMatrix, 0, -rotation, 0F, 0F, 1F)
        Matrix.scaleM(mvpMatrix, 0, frameWidth * fit / 2F, frameHeight * fit / 2F, 1F)
    }

    private fun releaseGl() {
        drawer?.release()
        drawer = null
        maskRenderer?.release()
        maskRenderer = null
        windowSurface?.release()
        windowSurface = null
        // Cleared so a later surface gets a fresh window surface.
        windowSurfaceTarget = null
    }

    /**
     * Shows the current frame again while paused, e.g. with new effects or on a new surface.
     */
    private fun redraw() {
        // Only when paused with ranges; seeking to the current bundle makes the wrapper deliver
        // that frame again, while during play the next frame shows changes anyway.
        if (isPrepared && !wrapper.isPlaying() && ranges.isNotEmpty()) {
            wrapper.seekTo(wrapper.getCurrentTimeBundle(), false)
        }
    }

    /**
     * The mask renderer starts the effect player, so it is made only when a mask is drawn.
     */
    private inner class LazyMaskRenderer(val size: Size) : IMaskRenderer {
        private var renderer: IMaskRenderer? = null

        override fun render(inputTexture: Int, outputFramebuffer: Int, effectPath: String) {
            // Made on the first render, at the draw size, in SYNCHRONOUS mode.
            val current = renderer ?: maskRendererFactory.createMaskRenderer(
                size.width,
                size.height,
                ConsistencyMode.SYNCHRONOUS
            ).also { renderer = it }
            current.render(inputTexture, outputFramebuffer, effectPath)
        }

        override fun release() {
            renderer?.release()
            renderer = null
        }
    }

    private companion object {
        const val TAG = "AVVideoPlayer"
        /**
         * Upper bound for release(wait = true).
         */
        const val RELEASE_TIMEOUT_MS = 3000L
    }
}
