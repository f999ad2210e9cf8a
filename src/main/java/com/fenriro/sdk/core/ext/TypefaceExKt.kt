/*
 * Turns a font array resource into (name, typeface, font id) triples. Each outer item is itself an
 * array with a name at index 0 and a font at index 1. extractFonts walks the outer array, and
 * getTypefaceResourceOrNull resolves one entry.
 */
package com.fenriro.sdk.core.ext

import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import androidx.core.content.res.ResourcesCompat

private const val TAG = "TypefaceEx"

/**
 * The func reads the app's font array resource by id.
 * Handles missing resources.
 * Returns each font name with its typeface and font resource id,
 * otherwise an empty list.
 */
fun Context.extractFonts(
    fontsArrayResId: Int
): List<Triple<String, Typeface, Int>> = try {
    resources.obtainTypedArray(fontsArrayResId).let { fonts ->
        ArrayList<Triple<String, Typeface, Int>>().also { fontNames ->
            for (i in 0 until fonts.length()) {
                // Entries that resolve to null are skipped, so the result can be shorter than the
                // array.
                getTypefaceResourceOrNull(fonts.getResourceId(i, 0))?.let { name ->
                    fontNames.add(name)
                }
            }
        }.also {
            fonts.recycle()
        }
    }
} catch (notFoundException: Resources.NotFoundException) {
    SdkLogger.warning(TAG, "font resources array id not found")
    emptyList()
}

private fun Context.getTypefaceResourceOrNull(
    typefaceResId: Int
): Triple<String, Typeface, Int>? = try {
    resources.obtainTypedArray(typefaceResId).let { fontEntry ->
        try {
            fontEntry.getString(0)?.let { name ->
                val fontId = fontEntry.getResourceId(1, 0)
                // A missing name or font yields null rather than a partial triple.
                ResourcesCompat.getFont(this, fontId)?.let { typeface ->
                    Triple(name, typeface, fontId)
                }
            }
        } finally {
            // Released even when resolving the font throws.
            fontEntry.recycle()
        }
    }
} catch (notFoundException: Resources.NotFoundException) {
    SdkLogger.warning(TAG, "Font name or typeface resource id not found")
    null
}
