package com.fenriro.sdk.core.render

import android.content.res.AssetManager
import android.graphics.Bitmap
import android.opengl.EGLSurface
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.core.gl.EglCore
import com.fenriro.sdk.core.render.common.CorePixelBuffer
import com.fenriro.sdk.core.render.text.TextRenderSettings
import com.fenriro.sdk.core.render.text.TextRenderer
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import java.nio.Buffer

/**
 * Class manages text drawing.
 *
 */
class TextRenderManager(private val assetManager: AssetManager) {

    /**
     * A 1x1 offscreen surface exists only so an EGL context can be current; text is read back as
     * pixels, not shown on it.
     */
    private var surface: EGLSurface? = null

    private lateinit var eglCore: EglCore
    private var textRenderer: TextRenderer? = null

    fun init() {
        eglCore = EglCore(null, 3)
        surface = eglCore.createOffscreenSurface(1, 1)
        // The context is made current before TextRenderer is built, so the renderer is created
        // with this context active.
        eglCore.makeCurrent(surface)

        textRenderer = TextRenderer(assetManager)
    }

    /**
     * Calling this before init makes the lateinit access throw; the exception is caught and only
     * logged.
     */
    fun release() {
        try {
            eglCore.release()
        } catch (e: Exception) {
            SdkLogger.warning(TAG, "Exception during release $e")
        }
    }

    /**
     * Draw user's text and write image into offscreen buffer.
     *
     * @param text      draws text on screen
     * @param fontBuffer font to draw text
     * @param videoWidth  video width in pixels
     * @param videoHeight video height in pixels
     * @param position  text position on screen
     * @param settings  text drawing params
     * @return rendered pixels or null if the text renderer is not initialized.
     */
    @Suppress("SameParameterValue")
    private fun draw(
        text: String,
        fontBuffer: Buffer?,
        videoWidth: Int,
        videoHeight: Int,
        position: TextOnVideoAlignment,
        settings: TextRenderSettings
    ): CorePixelBuffer? {
        // Null until init has created the renderer.
        return textRenderer?.draw(text, fontBuffer, videoWidth, videoHeight, position, settings, 0.6f)
    }

    /**
     * Errors are never thrown from here: any failure returns a 64x64 blank placeholder instead.
     * Note that height comes before width.
     */
    fun renderBitmap(
        text: String,
        alignment: TextOnVideoAlignment,
        font: Buffer?,
        textRenderSettings: TextRenderSettings,
        height: Int,
        width: Int
    ): Bitmap {
        try {
            val surfaceWidth: Int = width
            val surfaceHeight: Int = height

            val pixelBuffer = draw(
                text,
                font,
                surfaceWidth,
                surfaceHeight,
                alignment,
                textRenderSettings
            )

            return if (pixelBuffer != null) {
                // The bitmap takes the buffer's own size, not the requested width and height;
                // ARGB_8888 needs 4 bytes per pixel in the buffer.
                Bitmap.createBitmap(
                    pixelBuffer.width,
                    pixelBuffer.height,
                    Bitmap.Config.ARGB_8888
                ).apply {
                    copyPixelsFromBuffer(pixelBuffer.buffer)
                }
            } else {
                SdkLogger.error(TAG, "Cannot render bitmap without pixels. Text = $text")
                Bitmap.createBitmap(INVALID_SIZE, INVALID_SIZE, Bitmap.Config.ARGB_8888)
            }
        } catch (e: Exception) {
            SdkLogger.error(TAG, "Cannot render bitmap! Text = $text", e)
            return Bitmap.createBitmap(INVALID_SIZE, INVALID_SIZE, Bitmap.Config.ARGB_8888)
        }
    }

    companion object {
        private const val TAG = "TextRenderManager"

        // Size of the placeholder bitmap returned when text cannot be rendered
        private const val INVALID_SIZE = 64
    }

}
