/*
 * Decodes the image behind a content Uri, scaled down toward a target size, turns it upright from
 * its EXIF rotation, and saves it as a JPEG in the cache directory. The target size comes from the
 * optimal camera preview resolution and the current aspect ratio, passed through
 * MediaSizeResolver. The source is opened twice: once to decode pixels and once to read EXIF. The
 * method returns the new file's Uri on success. It returns Uri.EMPTY if the source can't be opened
 * or the write throws IOException, and the source Uri itself if decoding yields no bitmap.
 */
package com.fenriro.sdk.core.domain

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.ParcelFileDescriptor
import androidx.core.net.toUri
import androidx.exifinterface.media.ExifInterface
import com.fenriro.sdk.core.MediaResolutionProvider
import com.fenriro.sdk.core.MediaSizeResolver
import com.fenriro.sdk.core.ext.obtainReadFileDescriptor
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class ImageConverter(
    private val context: Context,
    private val mediaSizeResolver: MediaSizeResolver,
    private val mediaResolutionProvider: MediaResolutionProvider,
    private val aspectRatioProvider: AspectRatioProvider
) {

    fun convert(sourceUri: Uri): Uri {
        // The name comes from System.nanoTime, and the file exists before any read, so every early
        // return deletes it to avoid leaving empty files in the cache.
        val outputFile = File(context.cacheDir,  System.nanoTime().toString() + ".jpg")
        outputFile.createNewFile()
        val optimalSize = mediaResolutionProvider.provideOptimalCameraPreviewSize()
        val size = mediaSizeResolver.resolveSize(
            videoResolution = optimalSize,
            aspectRatio = aspectRatioProvider.provide()
        )
        // With no readable descriptor the caller gets Uri.EMPTY, not the source.
        val pStream = context.obtainReadFileDescriptor(sourceUri)
            ?: return Uri.EMPTY.also { outputFile.delete() }
        // The use block closes the descriptor after decoding, so the EXIF read below has to open
        // its own.
        val pictureBitmap = pStream.use {
            decodePicture(it, size.width, size.height)
        } ?: return sourceUri.also { outputFile.delete() }

        // A failed second open counts as 0 degrees, so the image is kept unrotated instead of the
        // conversion failing.
        val exifOrientation = context.obtainReadFileDescriptor(sourceUri)
            ?.use {
                val exif = ExifInterface(it.fileDescriptor)
                exif.rotationDegrees
            } ?: 0

        // For 90 or 270 degrees the new bitmap has width and height swapped, for example 2000x1500
        // becomes 1500x2000; filtering is off.
        val bitmap = if (exifOrientation != 0) {
            val matrix = Matrix()
            matrix.preRotate(exifOrientation.toFloat())
            Bitmap.createBitmap(
                pictureBitmap,
                0,
                0,
                pictureBitmap.width,
                pictureBitmap.height,
                matrix,
                false
            )
        } else {
            pictureBitmap
        }
        // Quality 100 keeps the JPEG as close to the decoded pixels as possible. The Boolean from
        // compress is ignored, so only an IOException deletes the file and yields Uri.EMPTY.
        return try {
            FileOutputStream(outputFile)
                .use {
                    bitmap
                        .compress(
                            Bitmap.CompressFormat.JPEG,
                            100,
                            it
                        )
                }
            outputFile.toUri()
        } catch (io: IOException) {
            outputFile.delete()
            Uri.EMPTY
        }
    }

    private fun decodePicture(
        pictureFileDescriptor: ParcelFileDescriptor,
        width: Int,
        height: Int
    ): Bitmap? {
        // Two-pass decode: the first pass fills only outWidth and outHeight, without allocating
        // pixels, so the sample size can be chosen before the real decode.
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFileDescriptor(
            pictureFileDescriptor.fileDescriptor,
            null,
            options
        )
        options.inSampleSize = calculateScaleMultiplier(
            options.outWidth,
            options.outHeight,
            width,
            height
        )
        options.inJustDecodeBounds = false
        return BitmapFactory.decodeFileDescriptor(
            pictureFileDescriptor.fileDescriptor,
            null,
            options
        )
    }

    // Largest power-of-two sample size that keeps the halved image at least the required size
    private fun calculateScaleMultiplier(
        imageWidth: Int,
        imageHeight: Int,
        reqWidth: Int,
        reqHeight: Int
    ): Int {
        // Example: a 4000x3000 image with required 1920x1080 gives halves 2000x1500. Multiplier 1
        // passes both checks and becomes 2. At 2, 1000 < 1920 stops the loop, so 2 is returned and
        // the image decodes at about 2000x1500. An image no larger than the request on either side
        // returns 1.
        var scaleMultiplier = 1
        if (imageHeight > reqHeight || imageWidth > reqWidth) {
            val halfHeight = imageHeight / 2
            val halfWidth = imageWidth / 2
            while (halfHeight / scaleMultiplier >= reqHeight && halfWidth / scaleMultiplier >= reqWidth) {
                scaleMultiplier *= 2
            }
        }
        return scaleMultiplier
    }

}
