/*
 * Counterpart to AnimateControlsHide: it shows the editor options only when show is true and
 * otherwise does nothing.
 */
package com.fenriro.sdk.veui.ui.widget

internal class AnimateControlsShow(
    private val show: Boolean,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        if (show) {
            overlayView.showEditorOptions(true)
        }
    }
}
