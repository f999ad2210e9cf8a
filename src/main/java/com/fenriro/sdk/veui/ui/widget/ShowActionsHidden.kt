/*
 * Makes every action view INVISIBLE when show is false; when show is true it leaves them
 * unchanged.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View

internal class ShowActionsHidden(
    private val show: Boolean,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        if (!show) {
            overlayView.actionViews.forEach { it.visibility = View.INVISIBLE }
        }
    }
}
