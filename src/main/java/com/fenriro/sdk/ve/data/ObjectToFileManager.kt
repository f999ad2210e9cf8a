package com.fenriro.sdk.ve.data

import android.graphics.Bitmap
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer

/**
 * Writes editor objects (text and blur bitmaps, GIF stickers) as files in storageDir and hands
 * back their file Uris.
 */
class ObjectToFileManager(
    private val storageDir: File
) {

    /**
     * Without canOverwrite an existing file is kept and the bitmap goes to a new file named
     * "<fileName>_<n>".
     */
    fun writeBitmapToFile(
        fileName: String,
        bitmap: Bitmap,
        compressFormat: Bitmap.CompressFormat,
        quality: Int,
        canOverwrite: Boolean
    ): Uri {
        val file = prepareFile(fileName, canOverwrite)
        FileOutputStream(file).use { bitmap.compress(compressFormat, quality, it) }
        return Uri.fromFile(file)
    }

    /**
     * Writes the remaining bytes of the buffer; the buffer position is left unchanged.
     */
    fun writeGif(id: String, buffer: ByteBuffer): Uri {
        val file = prepareFile("$id$GIF_EXTENSION", true)
        FileOutputStream(file).use { it.channel.write(buffer.duplicate()) }
        return Uri.fromFile(file)
    }

    private fun prepareFile(fileName: String, canOverwrite: Boolean): File {
        storageDir.mkdirs()
        var file = File(storageDir, fileName)
        var index = 1
        while (!canOverwrite && file.exists()) {
            file = File(storageDir, "${fileName}_$index")
            index++
        }
        return file
    }

    private companion object {
        const val GIF_EXTENSION = ".gif"
    }
}
