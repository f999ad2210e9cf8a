/*
 * Scrolls the auto-cut track cut view to the stored start position when the watched view lays out,
 * then unregisters so it runs only on that layout.
 */
package com.fenriro.sdk.veui.ui.widget

import android.view.View
import com.fenriro.sdk.veui.databinding.ViewEditorOverlayBinding
import com.fenriro.sdk.veui.ui.editor.EditorViewModel

internal class AdjustTrackDataOnLayoutChangeListener(
    private val binding: ViewEditorOverlayBinding,
    private val data: EditorViewModel.AdjustTrackData
) : View.OnLayoutChangeListener {

    override fun onLayoutChange(
        v: View,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
        oldLeft: Int,
        oldTop: Int,
        oldRight: Int,
        oldBottom: Int
    ) {
        // One-shot: scroll only after the first layout pass
        v.removeOnLayoutChangeListener(this)

        with(binding.autoCutTrackCutView) {
            // The scroll target is data.startPosition held by this listener, and the view scrolled
            // need not be the view v that fired.
            scrollToPosition(data.startPosition)
        }
    }
}
