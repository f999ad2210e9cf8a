/*
 * Collapse-end callback that hides the given parent view and re-enables navigation-button clicks,
 * leaving board gestures as they are.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View

internal class AnimateCollapseAutoCutStateEnd(
    private val parentView: View,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        parentView.visibility = View.INVISIBLE

        overlayView.enableClicksOnNavigationButtons(true)
    }
}
