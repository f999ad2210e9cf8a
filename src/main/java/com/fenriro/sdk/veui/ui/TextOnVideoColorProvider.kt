package com.fenriro.sdk.veui.ui

import androidx.annotation.ColorRes
import com.fenriro.sdk.veui.R

/**
 * The colours offered for text on video, as colour resources: the host's own, or the kit's when
 * [provideColors] gives none. White text is paired with black, any other colour with white.
 */
fun interface TextOnVideoColorProvider {

    fun provideColors(): List<Int>

    val textColorResourcesList: List<Int>
        get() = provideColors().ifEmpty {
            listOf(
                R.color.text_on_video_white,
                R.color.text_on_video_black,
                R.color.text_on_video_red,
                R.color.text_on_video_yellow,
                R.color.text_on_video_green,
                R.color.text_on_video_blue
            )
        }

    @get:ColorRes
    val defaultForegroundColorResource: Int
        get() = textColorResourcesList.first()

    /**
     * The colour that goes with [color]: the background for a text colour ([isBackground]), or the
     * text colour for a background.
     */
    @ColorRes
    fun findColorResource(@ColorRes color: Int, isBackground: Boolean): Int =
        if (color == R.color.text_on_video_white) R.color.text_on_video_black else R.color.text_on_video_white
}
