/*
 * Expand-start step for a given parent view: it shows the view, hides the actions and disables
 * navigation clicks, without touching board gestures.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View

internal class AnimateExpandAutoCutStateStart(
    private val parentView: View,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        parentView.visibility = View.VISIBLE

        overlayView.showActions(false)
        overlayView.enableClicksOnNavigationButtons(false)
    }
}
