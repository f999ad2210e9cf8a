/*
 * Renders the current player frame to a JPEG file and can then copy that file into the device's
 * shared image collection. export hands PlayerManager a one-shot FrameOutput whose callback turns
 * the RGBA pixel buffer into a Bitmap, strips any row padding, overlays the optional text bitmap,
 * compresses it and then detaches and closes itself. The URI it returns is only set if that
 * callback ran before renderer.export returned; otherwise it stays Uri.EMPTY. publishToGallery
 * takes such a file URI and streams its bytes into a new MediaStore entry.
 */
package com.fenriro.sdk.pe

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.net.Uri
import android.provider.MediaStore
import androidx.core.net.toFile
import com.fenriro.sdk.core.ext.SdkLogger
import com.fenriro.sdk.frame.FramePixelBufferFormat
import com.fenriro.sdk.output.FrameOutput
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class PhotoExportManager {
    fun export(exportDir: Uri, renderer: PlayerManager, textEffectsBitmap: Bitmap?): Uri {
        // The directory is created on demand. A millisecond timestamp in the file name keeps
        // successive exports apart.
        val exportDirFile = exportDir.toFile()
        if (!exportDirFile.exists()) {
            exportDirFile.mkdirs()
        }

        val resultFile = File(exportDir.toFile(), "exported_photo_${System.currentTimeMillis()}.jpg")

        SdkLogger.debug(TAG, "Start photo export to = $resultFile")
        var exportedUri: Uri = Uri.EMPTY

        renderer.export(
            FrameOutput { iOutput, framePixelBuffer ->
                if (framePixelBuffer.format == FramePixelBufferFormat.BPC8_RGBA) {
                    val fileStream = FileOutputStream(resultFile)
                    exportedUri = try {
                        BufferedOutputStream(fileStream).use { bos ->
                            var rowPadding = 0
                            // Rows may be wider than the image. For example, bytesPerRow 4096,
                            // bytesPerPixel 4 and width 1000 give 24 padding pixels, so the bitmap
                            // is first made 1024 wide to match the buffer layout. A zero
                            // bytesPerRow means no padding.
                            if (framePixelBuffer.bytesPerRow != 0) {
                                rowPadding = (framePixelBuffer.bytesPerRow / framePixelBuffer.bytesPerPixel) -
                                        framePixelBuffer.width
                            }
                            var outBmp = Bitmap.createBitmap(
                                framePixelBuffer.width + rowPadding,
                                framePixelBuffer.height,
                                Bitmap.Config.ARGB_8888
                            )
                            outBmp.copyPixelsFromBuffer(framePixelBuffer.buffer)
                            // This crops the padded bitmap back to the real width, e.g. 1024 down
                            // to 1000 columns.
                            if (rowPadding != 0) {
                                outBmp = Bitmap.createBitmap(
                                    outBmp,
                                    0,
                                    0,
                                    framePixelBuffer.width,
                                    framePixelBuffer.height
                                )
                            }
                            if (textEffectsBitmap != null) {
                                // This is a uniform scale fitted to the photo width. A
                                // 500-pixel-wide overlay on a 1000-pixel photo gets 2.0 on both
                                // axes, so its height scales by the same factor.
                                val scale = outBmp.width / textEffectsBitmap.width.toFloat()
                                val matrix = Matrix()
                                matrix.postScale(scale, scale)
                                Canvas(outBmp).run {
                                    drawBitmap(outBmp, Matrix(), null)
                                    drawBitmap(textEffectsBitmap, matrix, null)
                                }
                            }
                            // Compress and recycle happen inside use, so the stream is flushed and
                            // closed once the bitmap is written. Any IOException falls through to
                            // Uri.EMPTY.
                            outBmp.compress(Bitmap.CompressFormat.JPEG, EXPORT_QUALITY, bos)
                            outBmp.recycle()
                            SdkLogger.debug(TAG, "Photo is exported = $resultFile")
                            Uri.fromFile(resultFile)
                        }
                    } catch (e: IOException) {
                        SdkLogger.warning(TAG, "Cannot save photo", e)
                        Uri.EMPTY
                    }
                } else {
                    SdkLogger.error(
                        TAG,
                        "Unsupported format for saving photo. Use FramePixelBufferFormat.BPC8_RGBA format."
                    )
                }
                // Whatever the outcome, the callback detaches and closes its own output, so each
                // FrameOutput serves one frame.
                renderer.removeOutput(iOutput)
                (iOutput as FrameOutput).close()
            }
        )
        return exportedUri
    }

    /**
     * The returned value is the new MediaStore row's URI, or Uri.EMPTY when the insert gives null.
     * If either stream cannot be opened, the copy is skipped but the row's URI is still returned.
     */
    fun publishToGallery(context: Context, imageUri: Uri): Uri {
        SdkLogger.debug(TAG, "Publish to gallery = $imageUri")
        val values = ContentValues().apply {
            // DATE_ADDED is stored in seconds and DATE_TAKEN in milliseconds, following
            // MediaStore's column conventions.
            put(MediaStore.Images.Media.TITLE, imageUri.encodedPath)
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
            put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
            put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis())
        }
        val contentResolver = context.contentResolver
        val uri = contentResolver.insert(
            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            values
        )

        uri?.let { galleryImageUri ->
            contentResolver.openOutputStream(galleryImageUri)?.use { outStream ->
                context.contentResolver.openInputStream(imageUri)?.use { inStream ->
                    inStream.copyTo(outStream)
                }
            }
        }
        return uri ?: Uri.EMPTY
    }

    companion object {
        private const val TAG = "PhotoExportManager"

        /**
         * This is the JPEG quality on the 0–100 scale passed to Bitmap.compress.
         */
        private const val EXPORT_QUALITY = 95
    }
}
