package com.fenriro.sdk.core.render.text

import android.content.Context
import android.content.res.AssetManager
import com.fenriro.sdk.core.ui.TextOnVideoAlignment
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream
import java.nio.Buffer
import java.nio.ByteBuffer

/**
 * The native library loads on first access to this object; if it is missing, that first access
 * fails.
 */
object TextImageUtils {

    /**
     * The ordinal is passed to native code, so the order of the constants matters.
     */
    enum class TextDirection {
        // #0.
        LEFT_TO_RIGHT,

        // #1.
        RIGHT_TO_LEFT
    }

    init {
        System.loadLibrary("imutils")
    }

    /**
     * Loads text font data from InputStream.
     *
     * @param reader font data reader
     * @return font data
     */
    @Throws(IOException::class)
    private fun readFontData(reader: InputStream): Buffer {
        // A direct buffer is used because makeTextTexture asserts that fontData is direct.
        val fontData = ByteBuffer.allocateDirect(reader.available())
        reader.read(fontData.array(), fontData.arrayOffset(), fontData.capacity())
        return fontData
    }

    /**
     * Reads font from assets
     *
     * @param assets          asset manager
     * @param fontFilePath file path
     * @return font data
     */
    @Throws(IOException::class)
    fun loadFontDataFromAssets(assets: AssetManager, fontFilePath: String): Buffer {
        // use closes the stream even when reading throws.
        return assets.open(fontFilePath).use { reader ->
            readFontData(reader)
        }
    }

    /**
     * Loads text font data from specified file path.
     *
     * @param fontFilePath - file path.
     * @return font data
     */
    @Throws(IOException::class)
    fun loadFontDataFromFile(fontFilePath: String): Buffer {
        return FileInputStream(fontFilePath).use { reader ->
            readFontData(reader)
        }
    }

    /**
     * Loads text font data from specified resource Id.
     *
     * @param context         - source context.
     * @param resourceId - resource id.
     * @return font data
     */
    @Throws(IOException::class)
    fun loadFontDataFromResourceId(context: Context, resourceId: Int): Buffer {
        return context.resources.openRawResource(resourceId).use { reader ->
            readFontData(reader)
        }
    }

    /**
     * Create text image.
     *
     * @param fontData      font data
     * @param utf8Text      text with UTF-8 encoding
     * @param pixels        text image
     * @param pixelsWidth   text image width
     * @param pixelsHeight  text image height
     * @param pixelsStride  output image stride, 0 means image width
     * @param textAlignment text align
     * @param textDirection text direction
     * @return result of the native text rendering
     */
    fun makeTextTexture(
        fontData: Buffer,
        utf8Text: String,
        pixels: Buffer,
        pixelsWidth: Int,
        pixelsHeight: Int,
        pixelsStride: Int,
        textAlignment: TextOnVideoAlignment,
        textDirection: TextDirection,
    ): Int {
        // These checks run only when assertions are enabled.
        assert(fontData.isDirect)
        assert(pixels.isDirect)
        // Four bytes per pixel, so 100x50 needs a capacity of 20000.
        assert(pixels.capacity() == 4 * pixelsWidth * pixelsHeight)
        // A stride of 0 becomes the width, so width 100 with stride 0 sends 100.
        val image_stride = if (pixelsStride == 0) pixelsWidth else pixelsStride
        // The alignment ordinal is shifted down by one, so the first constant is sent as -1; the
        // direction ordinal is sent unchanged.
        return nativeMakeTextTexture(
            fontData, utf8Text, pixels,
            pixelsWidth, pixelsHeight, image_stride,
            textAlignment.ordinal - 1, textDirection.ordinal
        )
    }

    private external fun nativeMakeTextTexture(
        fontData: Buffer, utf8Text: String, textOutput: Buffer,
        outputWidth: Int, outputHeight: Int, imageStride: Int,
        textAlignment: Int, textDirection: Int
    ): Int
}
