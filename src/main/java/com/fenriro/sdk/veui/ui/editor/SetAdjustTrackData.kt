/*
 * Forwards adjust-track data from the editor view model to the editor overlay view, as a reusable
 * function object.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetAdjustTrackData(
    private val binding: FragmentEditorBinding
) : (EditorViewModel.AdjustTrackData) -> Unit {
    override fun invoke(it: EditorViewModel.AdjustTrackData) {
        binding.editorOverlayView.setAdjustTrackData(it)
    }
}
