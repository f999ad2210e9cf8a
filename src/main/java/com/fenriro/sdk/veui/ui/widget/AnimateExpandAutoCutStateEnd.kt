/*
 * Expand-end step for the auto-cut state: it hides the auto-cut music panel, makes the editor
 * surface parent re-measure and redraw, and re-enables navigation-button clicks.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateExpandAutoCutStateEnd(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        binding.editorAutoCutMusicParentView.visibility = View.INVISIBLE
        binding.editorSurfaceParentView.run {
            requestLayout()
            invalidate()
        }

        overlayView.enableClicksOnNavigationButtons(true)
    }
}
