/*
 * Holds one text overlay with its text, color, rendered bitmap and placement; id defaults to a
 * random UUID, and isSameTextAndColor ignores id, bitmap and placement.
 */
package com.fenriro.sdk.pe.editor.data

import android.graphics.Bitmap
import java.util.UUID

data class TextEffectData(
    val id: UUID = UUID.randomUUID(),
    val text: String,
    val textColor: Int,
    val bitmap: Bitmap,
    val coordinatesParams: TextCoordinatesParams
) {

    fun isSameTextAndColor(textEffect: TextEffectData): Boolean {
        return text == textEffect.text
                && textColor == textEffect.textColor
    }
}
