package com.fenriro.sdk.export.internal

import android.content.Context
import android.graphics.SurfaceTexture
import android.opengl.GLES11Ext
import android.opengl.GLES20
import android.opengl.Matrix
import android.view.Surface
import com.fenriro.sdk.core.ext.CoreTimeUtils
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.export.data.ExportParams
import com.fenriro.sdk.ve.domain.TimeBundle
import com.fenriro.sdk.ve.domain.VideoRecordRange
import com.fenriro.sdk.ve.media.DecoderOutputSurface
import com.fenriro.sdk.ve.media.VideoDecoder
import com.fenriro.sdk.ve.media.VideoDecoderFactory
import com.fenriro.sdk.ve.render.GLEffectsDrawer
import java.util.concurrent.ExecutorService
import java.util.concurrent.Semaphore
import java.util.concurrent.TimeUnit

/**
 * Exports a video range: decodes playFromMs..playToMs of the source into a texture and draws each
 * decoded frame at its output time, which follows the speed of the millisecond it shows. The
 * frame is scaled to fill the export size, cropping what overflows. Frames always come through
 * the decoder's surface: no fallback decoder and no padding of missing frames are offered, so
 * [useFallbackDecoder] and [padExecutor] go unused.
 */
internal class VideoExportWork(
    context: Context,
    videoDecoderFactory: VideoDecoderFactory,
    exportParams: ExportParams,
    workIndex: Int,
    offset: Long,
    drawer: GLEffectsDrawer,
    encoding: EncodingBundle,
    videoTimePointersNs: LongArray,
    speedValues: FloatArray,
    private val videoRecordRange: VideoRecordRange,
    useFallbackDecoder: Boolean,
    padExecutor: ExecutorService
) : BaseExportWork(exportParams, workIndex, offset, drawer, encoding, videoTimePointersNs, speedValues) {

    @Volatile
    private var stopRequested = false

    private val textureId = IntArray(1).also { GLES20.glGenTextures(1, it, 0) }[0]
    private val frameAvailable = Semaphore(0)
    private val surfaceTexture = SurfaceTexture(textureId).apply {
        setOnFrameAvailableListener({ frameAvailable.release() }, null)
    }
    private val surface = Surface(surfaceTexture)
    private val texMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
    private val mvpMatrix = FloatArray(16).also { Matrix.setIdentityM(it, 0) }
    private var rotation = 0

    private val decoder: VideoDecoder = try {
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR)
        GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR)
        videoDecoderFactory.getVideoDecoder(
            context,
            videoRecordRange.sourceUri,
            DecoderOutputSurface(surface)
        ) { width, height, rotation -> fitFrame(width, height, rotation) }
    } catch (e: Exception) {
        releaseSurface()
        throw e
    }

    override fun stop() {
        stopRequested = true
    }

    override fun decode(listener: OnProcessedPositionListener) {
        val fromUs = CoreTimeUtils.milli2micro(videoRecordRange.playFromMs)
        val toUs = CoreTimeUtils.milli2micro(videoRecordRange.playToMs)
        var frames = 0
        try {
            decoder.seekTo(fromUs)
            while (!stopRequested) {
                val timeUs = decoder.decodeFrame()
                if (timeUs < 0 || timeUs >= toUs) break
                latchFrame()
                if (timeUs < fromUs) continue
                val sourceMs = CoreTimeUtils.micro2milli(timeUs - fromUs).toInt()
                    .coerceAtMost(mTimePointersNs.size - 1)
                val pos = mTimePointersNs[sourceMs]
                listener.onProcess(CoreTimeUtils.nano2milli(pos))
                process(pos)
                frames++
            }
        } finally {
            SdkLogger.debug(TAG, "Video range $mIndex: $frames frames")
            decoder.release()
            releaseSurface()
            GLES20.glDeleteTextures(1, intArrayOf(textureId), 0)
        }
    }

    override fun onEncodingErrorOccurred(e: Throwable) {
        SdkLogger.warning(TAG, "Failed to encode video frame", e)
    }

    override fun drawFrame(drawer: GLEffectsDrawer, pos: Float, timeBundle: TimeBundle, rect: GlViewport) {
        drawer.drawTexture(pos, textureId, timeBundle, rect, mvpMatrix, texMatrix, rotation, true)
    }

    /**
     * Waits for the decoded frame and takes it into the texture. A frame that does not arrive in
     * time is logged and the texture keeps the one before.
     */
    private fun latchFrame() {
        if (!frameAvailable.tryAcquire(FRAME_WAIT_MS, TimeUnit.MILLISECONDS)) {
            SdkLogger.warning(TAG, "Decoded frame did not arrive")
        }
        surfaceTexture.updateTexImage()
        surfaceTexture.getTransformMatrix(texMatrix)
    }

    /**
     * Scales the frame, turned by [rotation] degrees, so that it covers the export size.
     */
    private fun fitFrame(width: Int, height: Int, rotation: Int) {
        this.rotation = rotation
        val turned = rotation % 180 != 0
        val frameAspect = if (turned) height.toFloat() / width else width.toFloat() / height
        val size = mParams.size
        val outAspect = size.width.toFloat() / size.height
        Matrix.setIdentityM(mvpMatrix, 0)
        if (frameAspect > outAspect) {
            Matrix.scaleM(mvpMatrix, 0, frameAspect / outAspect, 1f, 1f)
        } else {
            Matrix.scaleM(mvpMatrix, 0, 1f, outAspect / frameAspect, 1f)
        }
    }

    private fun releaseSurface() {
        surface.release()
        surfaceTexture.release()
    }

    private companion object {
        const val TAG = "ExportTask"
        const val FRAME_WAIT_MS = 500L
    }
}
