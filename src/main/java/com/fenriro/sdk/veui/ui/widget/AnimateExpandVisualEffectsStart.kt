/*
 * Expand-start step for the visual and time effects panel: it shows the panel and turns off
 * actions, board gestures and navigation clicks.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateExpandVisualEffectsStart(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        binding.editorVisualAndTimeEffectsParentView.visibility = View.VISIBLE

        // Empties the effects list each time the panel opens.
        overlayView.binding.editorEffectsListView.removeAllViews()
        overlayView.showActions(false)
        overlayView.allowBoardGestures(false)
        overlayView.enableClicksOnNavigationButtons(false)
    }
}
