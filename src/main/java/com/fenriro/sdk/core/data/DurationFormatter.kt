package com.fenriro.sdk.core.data

import java.util.Locale

/**
 * Formats a duration in milliseconds as text.
 */
interface DurationFormatter {
    fun format(durationMs: Long, locale: Locale = Locale.getDefault()): String
}
