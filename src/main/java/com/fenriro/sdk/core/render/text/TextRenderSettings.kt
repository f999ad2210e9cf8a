package com.fenriro.sdk.core.render.text

/**
 * How rendered text is coloured. One colour fills the text; several colours either blend from the
 * top of the text to its bottom ([isGradient]) or colour it in equal stripes from left to right.
 */
data class TextRenderSettings(
    val colors: List<TextRenderColor>,
    val isGradient: Boolean = false
) {
    init {
        require(colors.isNotEmpty())
    }
}
