/*
 * Turns files, streams, zip archives and URIs into JSON objects, MIME types, written files and
 * unpacked folders, and returns null or an empty value instead of throwing where a function's name
 * ends in OrNull or its catch blocks say so. waitAccess polls a file's size until two readings
 * match, and waitAccessOrNull turns its exceptions into null. unpackZip writes entries next to the
 * archive, and makeDirs creates parent folders for it.
 */
package com.fenriro.sdk.core.ext

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.system.ErrnoException
import android.webkit.MimeTypeMap
import java.io.BufferedInputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.util.concurrent.TimeoutException
import java.util.zip.ZipException
import java.util.zip.ZipInputStream
import kotlinx.coroutines.delay
import org.json.JSONException
import org.json.JSONObject

private const val TAG = "CoreFileExt"

/**
 * Used by checkMimeType to replace a resolver-reported MIME type with its canonical form; types
 * not listed pass through unchanged.
 */
private val mapOfMimeTypesNeededForTransform: Map<String, String> = mapOf(
    "image/jpg" to "image/jpeg"
)


/**
 * A missing or zero-length file and malformed JSON all yield an empty JSONObject, so callers never
 * get null.
 */
fun File.convertToJsonObject(): JSONObject = try {
    if (this.exists() && this.length() > 0L) {
        JSONObject(readText())
    } else {
        JSONObject()
    }
} catch (e: JSONException) {
    SdkLogger.warning(TAG, "convertToJsonObject", e)
    JSONObject()
}

/**
 * Returns the receiver on success so calls can be chained, or null after logging a write failure.
 */
fun File.writeBytesOrNull(byteArray: ByteArray): File? = try {
    writeBytes(byteArray)
    this
} catch (e: IOException) {
    SdkLogger.warning(TAG, "Can not write to file", e)
    null
} catch (e: ErrnoException) {
    SdkLogger.warning(TAG, "Can not write to file", e)
    null
}

fun Uri.getMimeTypeByContentResolver(context: Context) = when {
    "content" == scheme -> context.contentResolver
        .getType(this)
        ?.let { mimeType -> checkMimeType(mimeType) }
    else -> MimeTypeMap.getSingleton().getMimeTypeFromExtension(
        this.toString().substringAfterLast(".").lowercase()
    )
}


/**
 * release runs in the inner finally, so the retriever is freed even when setDataSource throws; the
 * outer catches then log and return null.
 */
fun Uri.getMimeTypeByMetadataRetriever(context: Context): String? = try {
    val retriever = MediaMetadataRetriever()
    try {
        retriever.setDataSource(context, this)
        retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE)
    } finally {
        retriever.release()
    }
} catch (e: IllegalArgumentException) {
    SdkLogger.warning(TAG, "getMimeTypeByMetadataRetriever: ", e)
    null
} catch (e: RuntimeException) {
    SdkLogger.warning(TAG, "getMimeTypeByMetadataRetriever: ", e)
    null
}

/**
 * An unknown MIME type gives an empty string, not null.
 */
fun getExtensionFromMimeType(mimeType: String): String {
    return MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType) ?: ""
}

private fun checkMimeType(mimeType: String): String {
    return mapOfMimeTypesNeededForTransform[mimeType] ?: mimeType
}

/**
 * Two equal nonzero size readings one wait step apart mean writing has finished; two zero readings
 * raise FileNotFoundException, since a missing file also has length 0.
 */
@Throws(FileNotFoundException::class, TimeoutException::class)
suspend fun File.waitAccess(timeout: Long) {
    require(timeout > 0)

    // Long.MIN_VALUE can never equal a real length, so the first pass only records the size.
    var prevFileSize = Long.MIN_VALUE

    val waitTimeMills = 500L
    // Number of size checks allowed: a 1200 ms timeout gives 2, so the file must already be stable
    // on the second reading.
    var timeToWait = (timeout / waitTimeMills).toInt()

    // The size is checked at least once, even for timeouts shorter than one wait step
    do {
        val currFileSize = length()
        SdkLogger.debug(
            TAG,
            "Wait: current = $prevFileSize, updated = $currFileSize; $absolutePath"
        )
        when (currFileSize) {
            prevFileSize -> {
                if (currFileSize > 0) {
                    SdkLogger.debug(TAG, "Completed = $absolutePath")
                    return
                } else {
                    throw FileNotFoundException("File $absolutePath does not exist!")
                }
            }
            else -> {
                prevFileSize = currFileSize
            }
        }
        delay(waitTimeMills)
    } while (--timeToWait > 0)

    throw TimeoutException("Timeout! File = $absolutePath should have been completed!")
}

/**
 * A stable but empty or missing file returns null without a log line; a timeout is logged first.
 */
suspend fun File.waitAccessOrNull(timeout: Long): File? = try {
    waitAccess(timeout)
    this
} catch (e: TimeoutException) {
    SdkLogger.warning(TAG, "Timeout while waiting for access to file = $absolutePath")
    null
} catch (e: FileNotFoundException) {
    null
}

@Throws(IOException::class, ZipException::class, NullPointerException::class)
fun unpackZip(zipFile: File): File {

    // Entries are written into the archive's own folder; if it has no parent, its path is used
    // instead.
    val inputStream = FileInputStream(zipFile)
    val parentDirPath = File(zipFile.parent ?: zipFile.path).canonicalPath

    ZipInputStream(BufferedInputStream(inputStream)).use { zipInputStream ->

        val buffer = ByteArray(1024)

        generateSequence { zipInputStream.nextEntry }
            .forEach { zipEntry ->
                val newFilePath = "$parentDirPath/${zipEntry.name}"
                val newFile = File(newFilePath)

                // Skip entries that would end up outside the target directory
                if (!newFile.canonicalPath.startsWith(parentDirPath + File.separator)) {
                    return@forEach
                }

                when {
                    zipEntry.isDirectory -> {
                        // An existing folder with the entry's name is cleared first, so stale
                        // contents do not survive.
                        if (newFile.exists()) {
                            newFile.deleteRecursively()
                        }
                        newFile.mkdirs()
                    }

                    else -> {
                        val directory = newFile.parent
                        makeDirs(directory)
                        // Write the file from the zip
                        FileOutputStream(newFilePath).use { fileOutputStream ->
                            var len: Int
                            while (zipInputStream.read(buffer).also { len = it } != -1) {
                                fileOutputStream.write(buffer, 0, len)
                            }
                        }
                        zipInputStream.closeEntry()
                    }
                }
            }

        // The result is the folder named after the archive without extension; it is not checked to
        // exist.
        val actualPath = "$parentDirPath/${zipFile.nameWithoutExtension}"

        return File(actualPath)
    }
}

/**
 * Closes both streams and returns the number of bytes copied.
 */
@Throws(FileNotFoundException::class)
fun InputStream.saveToFile(file: String): Long = use { input ->
    FileOutputStream(File(file)).use { output ->
        input.copyTo(output)
    }
}

/**
 * A null parent means there is nothing to create.
 */
private fun makeDirs(directory: String?) {
    if (directory != null) {
        val fileDirectory = File(directory)
        if (!fileDirectory.exists()) {
            fileDirectory.mkdirs()
        }
    }
}
