/*
 * Writes a GIF drawable's encoded bytes into a new cache file named after the current time in
 * milliseconds, and returns that file.
 */
package com.fenriro.sdk.veui.ext

import android.content.Context
import com.bumptech.glide.load.resource.gif.GifDrawable
import java.io.File
import java.nio.Buffer
import java.nio.ByteBuffer

internal fun GifDrawable.getFile(context: Context): File {
    val file = File(context.cacheDir, "${System.currentTimeMillis()}.gif")
    val array = ByteArray(buffer.capacity())
    ((buffer as Buffer).clear() as ByteBuffer).get(array)
    file.writeBytes(array)
    return file
}
