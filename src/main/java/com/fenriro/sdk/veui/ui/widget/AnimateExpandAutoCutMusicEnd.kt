/*
 * End step after the auto-cut music panel expands: it makes the editor surface parent re-measure
 * and redraw, then re-enables navigation-button clicks.
 */
package com.fenriro.sdk.veui.ui.widget

import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateExpandAutoCutMusicEnd(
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
