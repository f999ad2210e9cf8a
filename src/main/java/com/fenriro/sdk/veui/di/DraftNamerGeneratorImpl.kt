package com.fenriro.sdk.veui.di

import android.content.Context
import android.text.format.DateFormat
import com.fenriro.sdk.veui.domain.DraftNameGenerator
import java.util.Date

/**
 * Names a draft by its creation day in the device's date format, with its number on that day
 * after the first: "12/17/2026", "12/17/2026 (2)".
 */
internal class DraftNamerGeneratorImpl(private val context: Context) : DraftNameGenerator {
    override fun provide(sameDayIndex: Int, creationTimestampMs: Long): String {
        val day = DateFormat.getDateFormat(context).format(Date(creationTimestampMs))
        return if (sameDayIndex > 1) "$day ($sameDayIndex)" else day
    }
}
