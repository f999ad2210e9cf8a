package com.fenriro.sdk.core.ui

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes

/**
 * One button of an action list (add, replace, delete and so on) shown by [ActionItemAdapter].
 * A disabled item is shown dimmed and takes no clicks.
 */
interface ActionItem {
    @get:DrawableRes
    val iconRes: Int

    @get:StringRes
    val titleRes: Int

    val isEnabled: Boolean
        get() = true
}
