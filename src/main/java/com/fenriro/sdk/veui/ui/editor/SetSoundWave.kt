/*
 * Forwards a list of float sound-wave values to the editor overlay view unchanged.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetSoundWave(
    private val binding: FragmentEditorBinding
) : (List<Float>) -> Unit {
    override fun invoke(it: List<Float>) {
        binding.editorOverlayView.setSoundWave(it)
    }
}
