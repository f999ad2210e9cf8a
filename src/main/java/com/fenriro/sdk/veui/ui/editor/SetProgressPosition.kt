/*
 * Moves the overlay's progress position on every call and, while the fragment reports an effect
 * being applied, also updates that effect to the same position.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetProgressPosition(
    private val binding: FragmentEditorBinding,
    private val fragment: EditorFragment
) : (Int) -> Unit {
    override fun invoke(it: Int) {
        binding.editorOverlayView.setProgressPosition(it)
        if (fragment.isEffectApplying) {
            binding.editorOverlayView.updateEffect(it)
        }
    }
}
