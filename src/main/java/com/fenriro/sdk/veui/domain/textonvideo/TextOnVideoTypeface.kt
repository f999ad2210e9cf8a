package com.fenriro.sdk.veui.domain.textonvideo

import android.graphics.Typeface
import java.io.File

/**
 * A font offered for text on video: its [name], the loaded [typeface], and where it comes from, a
 * bundled font resource ([resId]) or a TTF file ([ttfFile]); neither for a system font.
 */
data class TextOnVideoTypeface(
    val name: String,
    val typeface: Typeface,
    val resId: Int? = null,
    val ttfFile: File? = null
)
