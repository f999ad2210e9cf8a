/*
 * Pairs text render settings with an Android style resource id.
 */
package com.fenriro.sdk.core.render.text

import androidx.annotation.StyleRes

data class TextStyleInfo(
        val textRenderSettings: TextRenderSettings,
        @StyleRes val textStyleRes: Int
)
