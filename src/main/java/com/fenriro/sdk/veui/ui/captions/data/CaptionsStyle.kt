package com.fenriro.sdk.veui.ui.captions.data

import androidx.annotation.ColorRes
import com.fenriro.sdk.core.ui.TextOnVideoAlignment

/**
 * How captions are drawn: alignment, font by name, whether the text sits on a filled background,
 * the chosen colour and the text style (TextStyleType id).
 */
data class CaptionsStyle(
    val alignment: TextOnVideoAlignment,
    val typefaceName: String,
    val isTextFillBackground: Boolean,
    @ColorRes val selectedColorRes: Int,
    val textStyleId: Long
)
