/*
 * Expand-end step for the visual effects panel: it starts a fresh layout and redraw of the editor
 * surface parent, then re-enables navigation-button clicks.
 */
package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateExpandVisualEffectsEnd(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        binding.editorSurfaceParentView.run {
            requestLayout()
            invalidate()
        }

        overlayView.enableClicksOnNavigationButtons(true)
    }
}
