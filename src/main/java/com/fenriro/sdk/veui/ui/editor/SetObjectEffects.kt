/*
 * Forwards the set of object effects to the editor overlay view; as a Set, it holds no two equal
 * effects.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class SetObjectEffects(
    private val binding: FragmentEditorBinding
) : (Set<ObjectEffect>) -> Unit {
    override fun invoke(it: Set<ObjectEffect>) {
        binding.editorOverlayView.setObjectEffects(it)
    }
}
