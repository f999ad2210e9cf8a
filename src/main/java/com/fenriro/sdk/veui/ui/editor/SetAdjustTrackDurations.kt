/*
 * Forwards adjust-track durations to the editor overlay view; the class is itself a function, so
 * it fits wherever such a callback is expected.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetAdjustTrackDurations(
    private val binding: FragmentEditorBinding
) : (EditorViewModel.AdjustTrackDurations) -> Unit {
    override fun invoke(it: EditorViewModel.AdjustTrackDurations) {
        binding.editorOverlayView.setAdjustTrackDurations(it)
    }
}
