/*
 * Immutable, parcelable time window with an index, start and end times, and a duration computed
 * from them.
 */
package com.fenriro.sdk.ve.domain

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

@Parcelize
data class WindowBundle(
    val index: Int,
    val startMs: Long,
    val endMs: Long
) : Parcelable {

    val durationMs: Long
        get() = endMs - startMs

    override fun toString(): String = "WindowBundle($index:[$startMs - $endMs])"
}
