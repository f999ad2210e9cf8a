/*
 * Runs when the visual and time effects panel has collapsed: it hides that panel and restores the
 * board gestures and navigation-button clicks that the expand-start step turned off.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding

internal class AnimateCollapseVisualEffectsEnd(
    private val binding: ViewEditorOverlayBinding,
    private val overlayView: EditorOverlayView
) : () -> Unit {

    override fun invoke() {
        binding.editorVisualAndTimeEffectsParentView.visibility = View.INVISIBLE

        overlayView.allowBoardGestures(true)
        overlayView.enableClicksOnNavigationButtons(true)
    }
}
