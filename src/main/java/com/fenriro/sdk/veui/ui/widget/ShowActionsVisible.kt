/*
 * Makes every action view VISIBLE when show is true; when show is false it leaves them unchanged.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View

internal class ShowActionsVisible(
    private val show: Boolean,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        if (show) {
            overlayView.actionViews.forEach { it.visibility = View.VISIBLE }
        }
    }
}
