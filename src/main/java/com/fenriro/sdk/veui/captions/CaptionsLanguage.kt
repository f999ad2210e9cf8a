package com.fenriro.sdk.veui.captions

/**
 * A language that captions are made in, by its language code.
 */
enum class CaptionsLanguage(val code: String) {
    ENGLISH("en"),
    SPANISH("es"),
    FRENCH("fr"),
    GERMAN("de"),
    PORTUGUESE("pt"),
}
