package com.fenriro.sdk.ve.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * A point on the timeline given as a window (video index) and a time in ms inside that window,
 * counted from the window start.
 */
@Parcelize
data class TimeBundle(
    val window: Int,
    val time: Int
) : Parcelable
