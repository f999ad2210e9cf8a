package com.fenriro.sdk.core.ext

import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.util.Size
import android.webkit.URLUtil
import androidx.annotation.AnyRes
import androidx.exifinterface.media.ExifInterface
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException

private const val TAG = "CoreUriEx"

fun Uri.isFileUrl(): Boolean = scheme == ContentResolver.SCHEME_FILE

fun Uri.isNetworkUrl(): Boolean = URLUtil.isNetworkUrl(toString())

fun Uri?.isNullOrEmpty(): Boolean = this == null || this == Uri.EMPTY

fun Uri?.isNotNullOrEmpty(): Boolean = !isNullOrEmpty()

/**
 * The file-system path of a file Uri, or of a content Uri that MediaStore can tell; else null.
 */
fun Uri.getFilePath(context: Context): String? = when (scheme) {
    ContentResolver.SCHEME_FILE -> path
    ContentResolver.SCHEME_CONTENT -> try {
        context.contentResolver.query(this, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)
            ?.use { cursor ->
                if (cursor.moveToFirst()) cursor.getString(0) else null
            }
    } catch (e: IllegalArgumentException) {
        SdkLogger.warning(TAG, "No file path for $this", e)
        null
    } catch (e: SecurityException) {
        SdkLogger.warning(TAG, "No file path for $this", e)
        null
    }
    else -> null
}

/**
 * Null when the Uri cannot be opened for reading.
 */
fun Context.obtainReadFileDescriptor(uri: Uri): ParcelFileDescriptor? = try {
    contentResolver.openFileDescriptor(uri, "r")
} catch (e: FileNotFoundException) {
    SdkLogger.warning(TAG, "Cannot open $uri", e)
    null
} catch (e: SecurityException) {
    SdkLogger.warning(TAG, "Cannot open $uri", e)
    null
}

/**
 * Size of the image as shown, with width and height swapped for 90 and 270 degree EXIF
 * rotations; 0x0 when the image cannot be read.
 */
fun Context.getImageSize(uri: Uri): Size {
    val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    val rotation = obtainReadFileDescriptor(uri)?.use { descriptor ->
        BitmapFactory.decodeFileDescriptor(descriptor.fileDescriptor, null, options)
        try {
            ExifInterface(descriptor.fileDescriptor).rotationDegrees
        } catch (e: IOException) {
            0
        }
    } ?: 0
    val width = options.outWidth.coerceAtLeast(0)
    val height = options.outHeight.coerceAtLeast(0)
    return if (rotation == 90 || rotation == 270) Size(height, width) else Size(width, height)
}

/**
 * Uri of a resource of this app, e.g. android.resource://com.example/2131230720.
 */
fun Context.buildResourceUri(@AnyRes resId: Int): Uri = Uri.Builder()
    .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
    .authority(packageName)
    .appendPath(resId.toString())
    .build()

/**
 * Null when this app has no resource of the name and type.
 */
fun Context.getResourceByName(name: String, type: String): Int? =
    resources.getIdentifier(name, type, packageName).takeIf { it != 0 }

/**
 * Copies an asset into [destination]; throws IOException when either side fails.
 */
@Throws(IOException::class)
fun AssetManager.copyFile(assetPath: String, destination: File) {
    destination.parentFile?.mkdirs()
    open(assetPath).use { input ->
        destination.outputStream().use { output -> input.copyTo(output) }
    }
}
