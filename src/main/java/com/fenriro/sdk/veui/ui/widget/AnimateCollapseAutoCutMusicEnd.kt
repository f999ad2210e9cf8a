/*
 * Runs when the auto-cut music panel finishes collapsing: it hides the panel while keeping its
 * layout space, and turns board gestures and navigation-button clicks back on.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateCollapseAutoCutMusicEnd(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        binding.editorAutoCutMusicParentView.visibility = View.INVISIBLE

        overlayView.allowBoardGestures(true)
        overlayView.enableClicksOnNavigationButtons(true)
    }
}
