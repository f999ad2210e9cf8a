/*
 * Decodes a picture from a file descriptor, fits it to the requested size with a Scaler and
 * uploads it as level 0 of an existing 2D texture; needs a current GL context.
 */
package com.fenriro.sdk.ve.slideshow

import android.graphics.BitmapFactory
import android.opengl.GLES20
import android.opengl.GLUtils
import android.os.ParcelFileDescriptor
import android.util.Size
import java.io.IOException

/**
 * Loads the picture in the file, fitted by the scaler into size. The descriptor is closed after
 * loading.
 */
class FileTextureLoader(
    private val descriptor: ParcelFileDescriptor?,
    private val size: Size
) : TextureLoader {

    override fun load(textureId: Int, scaler: Scaler) {
        val fd = descriptor ?: throw IOException("No picture file")
        // use closes the descriptor even when decoding fails; a null decode result becomes an
        // IOException.
        val source = fd.use { BitmapFactory.decodeFileDescriptor(it.fileDescriptor) }
            ?: throw IOException("Cannot decode picture")
        val scaled = scaler.scale(source, size.width, size.height)
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId)
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, scaled, 0)
        // Unbinding keeps this upload from affecting later texture calls on the context.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0)
        // A scaler may return the source itself, so it is recycled only once.
        if (scaled !== source) scaled.recycle()
        source.recycle()
    }
}
