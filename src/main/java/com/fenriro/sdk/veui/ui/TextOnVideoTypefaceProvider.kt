package com.fenriro.sdk.veui.ui

import android.graphics.Typeface
import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface

/**
 * The fonts of text on video: the host's own, or the system's sans serif, serif and monospace
 * fonts when [provideTypefaces] gives none (null).
 */
fun interface TextOnVideoTypefaceProvider {

    fun provideTypefaces(): List<TextOnVideoTypeface>?

    val textOnVideoTypefaceResources: List<TextOnVideoTypeface>
        get() = provideTypefaces()?.takeIf { it.isNotEmpty() } ?: listOf(
            TextOnVideoTypeface("Sans", Typeface.SANS_SERIF),
            TextOnVideoTypeface("Serif", Typeface.SERIF),
            TextOnVideoTypeface("Mono", Typeface.MONOSPACE)
        )
}

/**
 * Keeps only fonts that can load: a bundled resource, or a TTF file that exists on disk. A font
 * with neither is dropped.
 */
internal fun List<TextOnVideoTypeface>.getTextStyleFonts(): List<TextOnVideoTypeface> =
    filterTo(mutableListOf()) { font ->
        font.resId != null || font.ttfFile?.exists() == true
    }
