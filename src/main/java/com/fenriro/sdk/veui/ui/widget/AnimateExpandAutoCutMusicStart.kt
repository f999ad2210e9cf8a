/*
 * Expand-start step for the auto-cut music panel: it shows the panel and switches off actions,
 * board gestures and navigation clicks.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateExpandAutoCutMusicStart(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        binding.editorAutoCutMusicParentView.visibility = View.VISIBLE

        overlayView.showActions(false)
        // Gestures stay off until the collapse-end step restores them.
        overlayView.allowBoardGestures(false)
        overlayView.enableClicksOnNavigationButtons(false)
    }
}
