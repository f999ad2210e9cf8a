/*
 * Turns a filter intensity, normally 0..1, into a label made of a percentage and a localized
 * strength word. getIntensityString picks the word from string resources and uses
 * convertFloatToPercents for the number.
 */
package com.fenriro.sdk.pe.utils

import android.content.Context
import com.fenriro.sdk.pe.R

class IntensityUtils(
    private val context: Context
) {

    fun getIntensityString(intensity: Float): String {
        // Outside 0..1 the word is empty, so 1.5f yields "150% " with a trailing space.
        val textIntensityPart = when (intensity) {
            in 0f..0.24f -> context.getString(R.string.editor_intensity_no_filter)
            in 0.25f..0.49f -> context.getString(R.string.editor_intensity_soft)
            in 0.5f..0.74f -> context.getString(R.string.editor_intensity_moderate)
            in 0.75f..1f -> context.getString(R.string.editor_intensity_supreme)
            else -> ""
        }

        return "${convertFloatToPercents(intensity)} $textIntensityPart"
    }

    fun convertFloatToPercents(intensity: Float): String {
        // toInt truncates rather than rounds, so 0.999f gives 99.9 and shows as "99%".
        return "${(intensity * 100).toInt()}%"
    }
}
