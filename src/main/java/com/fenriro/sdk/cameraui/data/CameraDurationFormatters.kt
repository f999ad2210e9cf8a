package com.fenriro.sdk.cameraui.data

import android.content.Context
import androidx.annotation.StringRes
import com.fenriro.sdk.cameraui.R
import com.fenriro.sdk.core.data.DurationFormatter
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * A duration in seconds, with the format of [formatRes] (its argument is a float).
 */
class SecondsDurationFormatter(
    private val context: Context,
    @StringRes private val formatRes: Int
) : DurationFormatter {
    override fun format(durationMs: Long, locale: Locale): String =
        String.format(locale, context.getString(formatRes), durationMs / 1000f)
}

/**
 * The max duration switcher's label: whole minutes, else seconds (60000 gives 1m, 15000 15s).
 */
class VideoTimeIntervalFormatter(private val context: Context) : DurationFormatter {
    override fun format(durationMs: Long, locale: Locale): String {
        val minutes = TimeUnit.MILLISECONDS.toMinutes(durationMs)
        return if (minutes > 0 && durationMs % 60_000 == 0L) {
            String.format(locale, context.getString(R.string.video_time_interval_formatter_minutes), minutes)
        } else {
            String.format(locale, context.getString(R.string.video_time_interval_formatter_seconds), TimeUnit.MILLISECONDS.toSeconds(durationMs))
        }
    }
}
