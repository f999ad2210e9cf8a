/*
 * Turns a content uri into a ready GIF decoder: the bytes are read fully into memory and parsed,
 * and the decoder is returned only when parsing succeeded and found frames; a failed read gives
 * null instead of an exception.
 */
package com.fenriro.sdk.effects.ve.`object`

import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import com.bumptech.glide.gifdecoder.GifDecoder
import com.bumptech.glide.gifdecoder.StandardGifDecoder
import java.io.IOException

/**
 * Reads the whole GIF through the content resolver and decodes it with Glide's decoder; frames
 * are new bitmaps, left to the garbage collector.
 */
class ContentGifDecoderProvider(context: Context) : GifDecoderProvider {

    private val contentResolver = context.applicationContext.contentResolver

    override fun provide(uri: Uri): GifDecoder? {
        val data = try {
            // A null stream becomes null through the safe call; use closes the stream.
            contentResolver.openInputStream(uri)?.use { it.readBytes() }
        } catch (e: IOException) {
            null
        } catch (e: SecurityException) {
            null
        } ?: return null
        val decoder = StandardGifDecoder(BitmapProvider)
        // A GIF that parses but has no frames is treated like an unreadable one.
        return decoder.takeIf { it.read(data) == GifDecoder.STATUS_OK && it.frameCount > 0 }
    }

    private object BitmapProvider : GifDecoder.BitmapProvider {
        override fun obtain(width: Int, height: Int, config: Bitmap.Config): Bitmap =
            Bitmap.createBitmap(width, height, config)

        /**
         * Release methods do nothing, so nothing is ever reused.
         */
        override fun release(bitmap: Bitmap) = Unit

        override fun obtainByteArray(size: Int): ByteArray = ByteArray(size)

        override fun release(bytes: ByteArray) = Unit

        override fun obtainIntArray(size: Int): IntArray = IntArray(size)

        override fun release(array: IntArray) = Unit
    }
}
