package com.fenriro.sdk.veui.ui

import androidx.annotation.ColorRes

/**
 * The colours offered for text on video. [findColorResource] gives the colour that goes with a
 * chosen one: the background behind it ([background] true) or the text on it.
 */
interface TextOnVideoColorProvider {
    val textColorResourcesList: List<Int>

    @get:ColorRes
    val defaultForegroundColorResource: Int

    @ColorRes
    fun findColorResource(@ColorRes color: Int, background: Boolean): Int
}
