package com.fenriro.sdk.veui.ui

import com.fenriro.sdk.veui.domain.textonvideo.TextOnVideoTypeface

/** The fonts offered for text on video and captions. */
interface TextOnVideoTypefaceProvider {
    val textOnVideoTypefaceResources: List<TextOnVideoTypeface>
}

/**
 * Keeps only fonts that can load: a bundled resource, or a TTF file that exists on disk. A font
 * with neither is dropped.
 */
internal fun List<TextOnVideoTypeface>.getTextStyleFonts(): List<TextOnVideoTypeface> =
    filterTo(mutableListOf()) { font ->
        font.resId != null || font.ttfFile?.exists() == true
    }
