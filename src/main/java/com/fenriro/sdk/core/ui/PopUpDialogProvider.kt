package com.fenriro.sdk.core.ui

import android.view.View
import android.widget.PopupWindow

/**
 * Shows a small popup with two actions next to [anchor] and returns the open window.
 */
interface PopUpDialogProvider {
    fun show(
        parent: View,
        anchor: View,
        doOnFirstAction: () -> Unit,
        doOnSecondAction: () -> Unit
    ): PopupWindow
}
