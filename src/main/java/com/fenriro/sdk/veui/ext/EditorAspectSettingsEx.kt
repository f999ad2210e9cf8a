/*
 * Maps each editor aspect setting to the drawable and string resource that represent it. Settings
 * not listed fall back to the original-aspect icon and title.
 */
package com.fenriro.sdk.veui.ext

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.fenriro.sdk.ve.data.EditorAspectSettings
import com.fenriro.sdk.ve.data.EditorAspectSettings.Custom
import com.fenriro.sdk.ve.data.EditorAspectSettings.Free
import com.fenriro.sdk.ve.data.EditorAspectSettings._16_9
import com.fenriro.sdk.ve.data.EditorAspectSettings._1_1
import com.fenriro.sdk.ve.data.EditorAspectSettings._3_4
import com.fenriro.sdk.ve.data.EditorAspectSettings._4_3
import com.fenriro.sdk.ve.data.EditorAspectSettings._4_5
import com.fenriro.sdk.ve.data.EditorAspectSettings._9_16
import com.fenriro.sdk.veui.R

@DrawableRes
internal fun EditorAspectSettings.getIconRes(v2: Boolean = false): Int {
    // v2 changes the icon only for 4:3, 4:5 and 9:16. 3:4, 1:1 and Custom always use their v2
    // drawables. Free, 16:9 and the fallback each have a single icon.
    return when (this) {
        is Free -> R.drawable.ic_aspects_free
        is _16_9 -> R.drawable.ic_aspect_16_9
        is _4_3 -> if (v2) R.drawable.ic_aspect_v2_4_3 else R.drawable.ic_aspect_4_3
        is _3_4 -> R.drawable.ic_aspect_v2_3_4
        is _4_5 -> if (v2) R.drawable.ic_aspect_v2_4_5 else R.drawable.ic_aspect_4_5
        is _9_16 -> if (v2) R.drawable.ic_aspect_v2_9_16 else R.drawable.ic_aspect_9_16
        is _1_1 -> R.drawable.ic_aspect_v2_1_1
        is Custom -> R.drawable.ic_aspect_v2_custom
        else -> R.drawable.ic_aspect_original
    }
}

@StringRes
internal fun EditorAspectSettings.titleRes() = when (this) {
    is Free -> R.string.aspect_free
    is _16_9 -> R.string.aspect_16_9
    is _4_3 -> R.string.aspect_4_3
    is _3_4 -> R.string.aspect_3_4
    is _1_1 -> R.string.aspect_1_1
    is _4_5 -> R.string.aspect_4_5
    is _9_16 -> R.string.aspect_9_16
    // Custom is matched here by equality, not by type as in the other branches.
    Custom -> R.string.aspect_custom
    else -> R.string.aspect_original
}
