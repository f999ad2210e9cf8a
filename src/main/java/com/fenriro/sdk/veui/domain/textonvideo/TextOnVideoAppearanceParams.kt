package com.fenriro.sdk.veui.domain.textonvideo

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * How a text on the video looks: its text (link holds the whole input when a link was found),
 * alignment, size, line segments, colour resources, typeface and style.
 */
@Parcelize
data class TextOnVideoAppearanceParams(
    val text: String,
    val link: String?,
    val alignmentType: Int,
    var textFontSize: Float,
    var textSegments: IntArray,
    val foregroundColorRes: Int,
    val backgroundColorRes: Int,
    val typefaceIndex: Int,
    val isTextFillBackground: Boolean,
    val textFontName: String,
    val isCaptionEffect: Boolean,
    val textStyleId: Long,
) : Parcelable
