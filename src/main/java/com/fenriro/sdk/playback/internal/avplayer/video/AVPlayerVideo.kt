/*
 * Does all its work on one HandlerThread with its own EGL context on a 1x1 offscreen surface.
 * Video frames are decoded into a SurfaceTexture on an external OES texture, and pictures are
 * uploaded to a 2D texture. Public calls only set volatile fields or post tasks, and seeks are
 * numbered so that only the newest queued one runs. Playing is a chain of posted playStep runs.
 * Each run shows, skips or waits for the pending frame, using the sync's delay or, without a sound
 * clock, the frames' own spacing. At a range's end the next range is opened; after the last one,
 * the sync is told.
 */
package com.fenriro.sdk.playback.internal.avplayer.video

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.GLUtils
import android.opengl.Matrix
import android.os.Handler
import android.os.HandlerThread
import android.util.Size
import android.view.Surface
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.ext.micro2milli
import com.fenriro.sdk.core.ext.milli2micro
import com.fenriro.sdk.core.gl.BnBGLUtils
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.gl.OffscreenSurface
import com.fenriro.sdk.playback.PlaybackError
import com.fenriro.sdk.playback.internal.PlayerVideoFrameListener
import com.fenriro.sdk.playback.internal.avplayer.MonotonicClock
import com.fenriro.sdk.playback.internal.avplayer.sync.AVPlayerSync
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger

/**
 * Decodes the video ranges one after another on its own GL thread and hands each frame, at the
 * time the sync gives, to [frameListener]. Pictures (image ranges) are shown for their whole
 * range. All calls return at once; the work is done on the thread in call order.
 */
internal class AVPlayerVideo(
    private val context: Context,
    private val frameListener: PlayerVideoFrameListener,
    drawSize: Size,
    private val decoderFactory: VideoDecoderFactory,
    private val sync: AVPlayerSync
) {

    interface Listener {
        fun onError(error: PlaybackError)
    }

    @Volatile
    var listener: Listener? = null

    /**
     * Start over after the last range instead of finishing.
     */
    @Volatile
    var repeat: Boolean = false

    /**
     * Read on the thread when a picture is loaded, so a new size applies to pictures opened later.
     */
    @Volatile
    private var drawSize: Size = drawSize

    /**
     * Used only to scale frame spacing while there is no sound clock, in ownPaceDelayMs.
     */
    @Volatile
    private var speed = 1F

    @Volatile
    private var ranges: List<VideoRecordRange> = emptyList()

    /**
     * Each seek-like call takes the next number; a posted task whose number is no longer the
     * newest skips its seek.
     */
    private val seekCount = AtomicInteger(0)
    private val thread = HandlerThread(TAG).apply { start() }
    private val handler = Handler(thread.looper)
    /**
     * One shared Runnable, so removeCallbacks(step) drops any step still queued before a new chain
     * is started.
     */
    private val step = Runnable { playStep() }

    // Used on the thread only.
    private lateinit var eglCore: EglCore
    private lateinit var offscreenSurface: OffscreenSurface
    private var oesTexture = 0
    private var pictureTexture = 0
    private lateinit var surfaceTexture: SurfaceTexture
    private lateinit var surface: Surface
    /**
     * Counts frames the SurfaceTexture reported as available and not yet taken with
     * updateTexImage.
     */
    private val frameAvailable = Semaphore(0)
    private val texMatrix = FloatArray(16)
    private val pictureTexMatrix = FloatArray(16).also {
        // Bitmaps are uploaded top row first: flip them upright.
        Matrix.setIdentityM(it, 0)
        // Together these turn t into 1 - t, e.g. 0 into 1 and 1 into 0, so the bitmap's first row
        // ends up at the top.
        Matrix.translateM(it, 0, 0F, 1F, 0F)
        Matrix.scaleM(it, 0, 1F, -1F, 1F)
    }

    private var decoder: VideoDecoder? = null
    private var picture: Size? = null
    private var openedRange: VideoRecordRange? = null
    private var window = 0
    private var frameWidth = 0
    private var frameHeight = 0
    private var playing = false
    /**
     * Source time (µs) of a frame decoded but not yet shown or skipped; NO_FRAME tells the next
     * step to decode one.
     */
    private var pendingFrameUs = NO_FRAME
    /**
     * Source time of the frame last shown or skipped: the base for ownPaceDelayMs and for a
     * picture's next frame time.
     */
    private var lastFrameUs = NO_FRAME
    /**
     * Monotonic time that frame was handled, or when the last seek or play start happened.
     */
    private var lastShownMonoUs = 0L
    /**
     * Stays false when setup failed; every GL path then does nothing.
     */
    private var glReady = false

    init {
        handler.post {
            try {
                setupGl()
                glReady = true
            } catch (e: Throwable) {
                // Also errors: without GL (e.g. no EGL on the device) the player only reports.
                reportError(e)
            }
        }
    }

    fun setPlaying(playing: Boolean) {
        handler.post {
            // A repeated call does not start a second step chain.
            if (this.playing == playing) return@post
            this.playing = playing
            handler.removeCallbacks(step)
            sync.onVideoPlayingChanged(playing)
            if (playing) {
                // Own-pace timing counts from now, not from before the pause.
                lastShownMonoUs = MonotonicClock.currentMonoUs
                handler.post(step)
            }
        }
    }

    fun setDrawSize(size: Size) {
        drawSize = size
    }

    fun setSpeed(speed: Float) {
        this.speed = speed
    }

    /**
     * False when [videoRanges] are the ranges being played.
     */
    fun shouldSetRanges(videoRanges: List<VideoRecordRange>): Boolean = videoRanges != ranges

    /**
     * [seekPosition] holds the time in the window's source, in ms; null shows the first frame.
     */
    fun setVideoRanges(videoRanges: List<VideoRecordRange>, seekPosition: TimeBundle?) {
        ranges = videoRanges
        val count = seekCount.incrementAndGet()
        handler.post {
            // Runs even when a newer seek makes this task skip its own, so no decoder for the old
            // list stays open.
            closeRange()
            val window = seekPosition?.window ?: 0
            // Without a seek position, the first range's playFromMs is used, or 0 when there are
            // no ranges.
            val timeMs = seekPosition?.time?.toLong() ?: videoRanges.getOrNull(window)?.playFromMs ?: 0L
            if (count == seekCount.get()) seekInternal(window, timeMs)
        }
    }

    /**
     * [timeMs] is the time in the window's source.
     */
    fun seekTo(window: Int, timeMs: Long) {
        val count = seekCount.incrementAndGet()
        handler.post {
            // Only the last of several queued seeks is done.
            if (count == seekCount.get()) seekInternal(window, timeMs)
        }
    }

    /**
     * [onReleased] runs on the video thread with its GL context still current, so GL objects made
     * in it for the frames can be freed there.
     */
    fun release(onReleased: () -> Unit) {
        handler.post {
            // Drops queued steps and seeks so none of them runs after the GL objects are gone.
            handler.removeCallbacksAndMessages(null)
            // Lets a sound thread still waiting for a position go.
            sync.onVideoReleased()
            closeRange()
            if (glReady) offscreenSurface.makeCurrent()
            onReleased()
            if (glReady) {
                surface.release()
                surfaceTexture.release()
                GLES20.glDeleteTextures(2, intArrayOf(oesTexture, pictureTexture), 0)
                offscreenSurface.release()
                eglCore.release()
            }
            // Lets this last task finish, then ends the thread.
            thread.quitSafely()
        }
    }

    private fun setupGl() {
        eglCore = EglCore(null, EglCore.FLAG_TRY_GLES3)
        // A 1x1 surface, so the context has a surface to be current on.
        offscreenSurface = OffscreenSurface(eglCore, 1, 1)
        offscreenSurface.makeCurrent()
        val textures = IntArray(2)
        GLES20.glGenTextures(2, textures, 0)
        oesTexture = textures[0]
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, oesTexture)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        pictureTexture = textures[1]
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pictureTexture)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE)
        GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE)
        surfaceTexture = SurfaceTexture(oesTexture)
        // No handler: the callback comes on another thread while this one waits for it.
        surfaceTexture.setOnFrameAvailableListener({ frameAvailable.release() }, null)
        // The video decoders render into this Surface (see openRange).
        surface = Surface(surfaceTexture)
        BnBGLUtils.checkGlError("AVPlayerVideo setup")
    }

    /**
     * The sync is told the position in any case, as the sound waits for it.
     */
    private fun seekInternal(window: Int, timeMs: Long) {
        handler.removeCallbacks(step)
        val range = ranges.getOrNull(window)
        // Window time to range position, e.g. 1500 ms in a range playing from 1000 gives 500;
        // times before the range give 0.
        val positionMs = (timeMs - (range?.playFromMs ?: 0L)).coerceAtLeast(0L).toInt()
        try {
            if (range != null && glReady) showFrameAt(window, range, timeMs, positionMs)
        } catch (e: Exception) {
            reportError(e)
        } finally {
            // In finally because the sound thread blocks until it gets a position, even when
            // showing the frame failed.
            sync.onVideoSeeked(window, positionMs)
            lastShownMonoUs = MonotonicClock.currentMonoUs
        }
        // With no range or no GL, no step chain starts.
        if (playing && range != null && glReady) handler.post(step)
    }

    private fun showFrameAt(window: Int, range: VideoRecordRange, timeMs: Long, positionMs: Int) {
        openRange(window, range)
        dropPendingFrame()
        // Kept within the range, so only this range's frames are decoded for the seek.
        val targetUs = milli2micro(timeMs.coerceIn(range.playFromMs, range.playToMs))
        decoder?.seekTo(targetUs)
        // A picture has no decoder: its frame time is the target itself.
        var frameUs = if (picture != null) targetUs else decodeNext()
        // Decoding starts at the sync frame before the target: frames up to it are skipped.
        while (frameUs in 0 until targetUs - FRAME_TOLERANCE_US && frameUs < milli2micro(range.playToMs)) {
            // Each skipped frame is still taken from the SurfaceTexture, so the semaphore count
            // stays in step with the frames decoded.
            latchFrame()
            frameUs = decodeNext()
        }
        // A negative time means the decoder gave no frame, and nothing is shown.
        if (frameUs >= 0) {
            if (picture == null) latchFrame()
            lastFrameUs = frameUs
            showFrame(window, positionMs)
        }
    }

    /**
     * One step of playing: decodes the next frame if none is waiting, then shows it when it is
     * due, drops it when it is late, or comes back closer to its time.
     */
    private fun playStep() {
        if (!playing || !glReady) return
        val range = ranges.getOrNull(window) ?: return
        try {
            if (pendingFrameUs == NO_FRAME) {
                // A picture repeats PICTURE_FRAME_US after its last frame, so its range plays out
                // like video at about 30 frames a second.
                pendingFrameUs = if (picture != null) lastFrameUs + PICTURE_FRAME_US else decodeNext()
                // A negative time means the decoder has no more frames.
                if (pendingFrameUs < 0 || pendingFrameUs >= milli2micro(range.playToMs)) {
                    dropPendingFrame()
                    onRangeEnded()
                    return
                }
                // A range opened at its start decodes from the sync frame before it: those frames are skipped.
                if (picture == null && pendingFrameUs < milli2micro(range.playFromMs) - FRAME_TOLERANCE_US) {
                    dropPendingFrame()
                    handler.post(step)
                    return
                }
            }
            val positionMs = (micro2milli(pendingFrameUs) - range.playFromMs).coerceAtLeast(0L).toInt()
            // Example: a delay of 30 ms brings the step back in 30 ms with the same pending frame,
            // which is not decoded again.
            val delayMs = sync.getFrameDelayMs(window, positionMs) ?: ownPaceDelayMs(pendingFrameUs)
            when {
                // Capped at MAX_WAIT_MS so that a clock that appears or moves meanwhile is checked
                // again soon; the frame stays pending.
                delayMs > MAX_WAIT_MS -> {
                    handler.postDelayed(step, MAX_WAIT_MS)
                    return
                }
                delayMs > 0 -> {
                    handler.postDelayed(step, delayMs)
                    return
                }
                delayMs < -LATE_MS -> {
                    // Late: skipped without drawing, so the video catches up with the sound.
                    if (picture == null) latchFrame()
                }
                else -> {
                    // Delays from -LATE_MS up to 0 count as on time.
                    if (picture == null) latchFrame()
                    showFrame(window, positionMs)
                }
            }
            lastFrameUs = pendingFrameUs
            lastShownMonoUs = MonotonicClock.currentMonoUs
            pendingFrameUs = NO_FRAME
            // The next step runs at once; its timing is decided when it has a frame.
            handler.post(step)
        } catch (e: Exception) {
            // The chain stops here: reportError clears playing and no step is posted.
            reportError(e)
        }
    }

    /**
     * Without a sound clock frames follow each other at their own distance, stretched by speed.
     */
    private fun ownPaceDelayMs(frameUs: Long): Long {
        // The first frame after a seek or range change is shown at once.
        if (lastFrameUs == NO_FRAME) return 0L
        // Example: frames 33_333 µs apart at speed 2 are due 16_666 µs after the last was shown;
        // 5_000 µs later the delay is 11_666 µs, given in ms. The speed floor keeps the divisor
        // above zero.
        val dueUs = lastShownMonoUs + ((frameUs - lastFrameUs).coerceAtLeast(0L) / speed.coerceAtLeast(MIN_SPEED)).toLong()
        return micro2milli(dueUs - MonotonicClock.currentMonoUs)
    }

    private fun onRangeEnded() {
        val next = window + 1
        val nextRange = ranges.getOrNull(next)
        if (nextRange != null) {
            try {
                openRange(next, nextRange)
                // Also needed when openRange kept the open decoder of the same source, which
                // stands where the last range stopped.
                decoder?.seekTo(milli2micro(nextRange.playFromMs))
                // With no base frame, the new range's first frame shows at once while there is no
                // sound clock.
                lastFrameUs = NO_FRAME
                if (picture != null) {
                    // One picture frame before playFromMs, so the first pending time is exactly
                    // playFromMs.
                    lastFrameUs = milli2micro(nextRange.playFromMs) - PICTURE_FRAME_US
                }
                handler.post(step)
            } catch (e: Exception) {
                reportError(e)
            }
        } else {
            // No step follows; the sync chooses between finishing and restarting.
            playing = false
            sync.onVideoEnded(repeat)
        }
    }

    private fun openRange(window: Int, range: VideoRecordRange) {
        this.window = window
        // The same source and type keep the open decoder or the uploaded picture; only the range
        // changes.
        if (openedRange?.sourceUri == range.sourceUri && openedRange?.mimeType == range.mimeType) {
            openedRange = range
            return
        }
        closeRange()
        openedRange = range
        if (range.mimeType.startsWith(IMAGE_MIME_PREFIX)) {
            val bitmap = loadPicture(range)
            offscreenSurface.makeCurrent()
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, pictureTexture)
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0)
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
            picture = Size(bitmap.width, bitmap.height)
            frameWidth = bitmap.width
            frameHeight = bitmap.height
            // The pixels are now in the texture, so the bitmap is freed.
            bitmap.recycle()
        } else {
            decoder = decoderFactory.getVideoDecoder(
                context,
                range.sourceUri,
                DecoderOutputSurface(surface)
            ) { width, height, rotation ->
                val turned = rotation % 180 != 0
                // Sizes are kept upright, e.g. 1920x1080 with rotation 90 becomes 1080x1920.
                frameWidth = if (turned) height else width
                frameHeight = if (turned) width else height
            }
        }
    }

    private fun closeRange() {
        // Frames still on their way are taken before the decoder is released.
        dropPendingFrame()
        decoder?.release()
        decoder = null
        picture = null
        openedRange = null
        lastFrameUs = NO_FRAME
    }

    /**
     * Decoded no larger than needed for the draw size.
     */
    private fun loadPicture(range: VideoRecordRange): Bitmap {
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // The first pass reads only the bounds.
        context.contentResolver.openInputStream(range.sourceUri).use { BitmapFactory.decodeStream(it, null, bounds) }
        val size = drawSize
        var sample = 1
        // Doubles while the next halving still covers the draw size: 4000x3000 for 1000x700 goes
        // to 2, then 4 (1000x750), and stops because 500 is below 1000.
        while (bounds.outWidth / (sample * 2) >= size.width && bounds.outHeight / (sample * 2) >= size.height) {
            sample *= 2
        }
        val options = BitmapFactory.Options().apply { inSampleSize = sample }
        return context.contentResolver.openInputStream(range.sourceUri).use {
            BitmapFactory.decodeStream(it, null, options)
        } ?: throw IllegalArgumentException("Cannot decode picture ${range.sourceUri}")
    }

    /**
     * NO_FRAME for pictures, which have no decoder, and when the decoder returns null.
     */
    private fun decodeNext(): Long = decoder?.decodeFrame() ?: NO_FRAME

    /**
     * Takes the decoded frame into the texture.
     */
    private fun latchFrame() {
        // On timeout only a warning is logged, and the texture keeps its previous frame.
        if (frameAvailable.tryAcquire(FRAME_WAIT_MS, TimeUnit.MILLISECONDS)) {
            offscreenSurface.makeCurrent()
            surfaceTexture.updateTexImage()
            surfaceTexture.getTransformMatrix(texMatrix)
        } else {
            SdkLogger.warning(TAG, "Decoded frame did not arrive")
        }
    }

    private fun dropPendingFrame() {
        if (!glReady) return
        // A decoded frame not yet taken is latched so that its signal does not linger.
        if (pendingFrameUs != NO_FRAME && picture == null) latchFrame()
        pendingFrameUs = NO_FRAME
        // Frames released before a codec flush may still arrive: take them out of the way.
        while (frameAvailable.tryAcquire()) {
            offscreenSurface.makeCurrent()
            surfaceTexture.updateTexImage()
        }
    }

    private fun showFrame(window: Int, positionMs: Int) {
        val isPicture = picture != null
        frameListener.onBeginVideoFrameReceive()
        frameListener.onVideoFrameReceived(
            PlayerVideoFrameListener.Frame(
                eglCore = eglCore,
                textureId = if (isPicture) pictureTexture else oesTexture,
                isExternalOes = !isPicture,
                texMatrix = if (isPicture) pictureTexMatrix else texMatrix,
                width = frameWidth,
                height = frameHeight,
                window = window,
                positionMs = positionMs
            )
        )
        // Made current again after the listener has run, so the context is current here whatever
        // the listener left current.
        offscreenSurface.makeCurrent()
        sync.onVideoFrameShown(window, positionMs)
    }

    private fun reportError(e: Throwable) {
        SdkLogger.warning(TAG, "Video playback failed: $e")
        // Stops the step chain: playStep returns at once while playing is false.
        playing = false
        listener?.onError(PlaybackError.Video(e))
    }

    private companion object {
        const val TAG = "AVPlayerVideo"
        const val NO_FRAME = -1L
        const val IMAGE_MIME_PREFIX = "image"
        /**
         * About 30 picture frames a second.
         */
        const val PICTURE_FRAME_US = 33_333L
        const val FRAME_TOLERANCE_US = 1_000L
        const val FRAME_WAIT_MS = 500L
        const val MAX_WAIT_MS = 40L
        /**
         * How far a frame may lag the sound and still be drawn.
         */
        const val LATE_MS = 60L
        const val MIN_SPEED = 0.01F
    }
}
