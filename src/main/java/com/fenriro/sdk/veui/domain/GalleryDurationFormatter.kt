/*
 * Formats a duration rounded to the nearest second as mm:ss, or as h:mm:ss once it reaches an
 * hour. For example, 3,725,400 ms becomes 3725 s, which is 1:02:05, and 1499 ms gives 00:01.
 */
package com.fenriro.sdk.veui.domain

import com.fenriro.sdk.core.data.DurationFormatter

import java.util.Locale

class GalleryDurationFormatter : DurationFormatter {

    override fun format(durationMs: Long, locale: Locale): String {
        val seconds = (durationMs + 500) / 1000
        val minutes = seconds / 60
        val hours = minutes / 60 % 24
        val minutesPart = minutes % 60
        val secondsPart = seconds % 60

        return if (hours != 0L) {
            // Format [h, min, sec]
            String.format(locale, "%d:%02d:%02d", hours, minutesPart, secondsPart)
        } else {
            // Format [min, sec]
            String.format(locale, "%02d:%02d", minutesPart, secondsPart)
        }
    }
}
