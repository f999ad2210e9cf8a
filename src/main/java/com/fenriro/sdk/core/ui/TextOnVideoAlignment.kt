package com.fenriro.sdk.core.ui

import android.view.Gravity

/**
 * Horizontal alignment of text on video, with [value] the matching view gravity. The order of the
 * constants is start, center, end: the [index] and the native text renderer rely on it.
 */
enum class TextOnVideoAlignment(val index: Int, val value: Int) {
    START(0, Gravity.START),
    CENTER(1, Gravity.CENTER),
    END(2, Gravity.END);

    /**
     * The following alignment, wrapping from END back to START.
     */
    fun next(): TextOnVideoAlignment = values()[(ordinal + 1) % values().size]

    companion object {
        @JvmField
        val DEFAULT = CENTER

        /**
         * An unknown index gives [DEFAULT].
         */
        fun findByIndex(index: Int): TextOnVideoAlignment =
            values().firstOrNull { it.index == index } ?: DEFAULT
    }
}
