/*
 * Forwards effects data to the editor overlay view, so it can be used wherever a function taking
 * effects data is expected.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.ui.EffectsData

internal class SetEffects(
    private val binding: FragmentEditorBinding
) : (EffectsData) -> Unit {
    override fun invoke(it: EffectsData) {
        binding.editorOverlayView.setEffects(it)
    }
}
