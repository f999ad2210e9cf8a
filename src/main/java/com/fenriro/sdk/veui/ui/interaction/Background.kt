/*
 * Parcelable background choice made of color resource IDs: one solid color, or a start and end
 * pair for a gradient.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

sealed class Background : Parcelable {
    @Parcelize
    data class Solid(val colorResId: Int) : Background()

    @Parcelize
    data class Gradient(val startColorResId: Int, val endColorResId: Int) : Background()
}
