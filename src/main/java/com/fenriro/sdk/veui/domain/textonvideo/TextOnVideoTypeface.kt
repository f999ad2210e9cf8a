package com.fenriro.sdk.veui.domain.textonvideo

import android.content.Context
import android.graphics.Typeface
import java.io.File
import java.nio.ByteBuffer

/**
 * A font offered for text on video: its name, the loaded [typeface], and where its file comes
 * from (a bundled font resource or a TTF file), read whole for the text renderer.
 */
data class TextOnVideoTypeface(
    val name: String,
    val typeface: Typeface,
    val resId: Int? = null,
    val ttfFile: File? = null
) {
    /** The font file in a direct buffer, or null when the font has neither a resource nor a file. */
    fun toFontBuffer(context: Context): ByteBuffer? {
        val bytes = when {
            resId != null -> context.resources.openRawResource(resId).use { it.readBytes() }
            ttfFile?.exists() == true -> ttfFile.readBytes()
            else -> return null
        }
        return ByteBuffer.allocateDirect(bytes.size).put(bytes).apply { rewind() }
    }
}
