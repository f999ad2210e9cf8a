package com.fenriro.sdk.veui.captions

import androidx.annotation.StringRes
import com.fenriro.sdk.veui.R

/**
 * A language that captions are made in, by its language code, and its name to show ([resId]).
 */
enum class CaptionsLanguage(val code: String, @StringRes val resId: Int) {
    ENGLISH("en", R.string.language_english),
    SPANISH("es", R.string.language_spanish),
    PORTUGUESE("pt", R.string.language_portuguese),
    MANDARIN("zh", R.string.language_mandarin),
    ARABIC("ar", R.string.language_arabic),
    ARABIC_GULF("afb", R.string.language_arabic_gulf),
}
