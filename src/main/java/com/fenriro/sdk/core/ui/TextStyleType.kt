package com.fenriro.sdk.core.ui

import androidx.annotation.StyleRes

/**
 * The text style of a text or caption effect: [None] for plain text or a [Style] from the style
 * catalogue.
 */
sealed class TextStyleType {
    abstract val id: Long

    object None : TextStyleType() {
        override val id: Long = 0L
    }

    data class Style(
        override val id: Long,
        @StyleRes val textStyleRes: Int
    ) : TextStyleType()
}
