/*
 * Animation callback that hides the editor options only when show is false; otherwise it does
 * nothing.
 */
package com.fenriro.sdk.veui.ui.widget

internal class AnimateControlsHide(
    private val show: Boolean,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        if (!show) {
            overlayView.showEditorOptions(false)
        }
    }
}
