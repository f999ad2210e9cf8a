/*
 * Forwards a flag that tells the editor overlay view whether to show the undo control.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class ShowUndo(
    private val binding: FragmentEditorBinding
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        binding.editorOverlayView.showUndo(it)
    }
}
