/*
 * Hands the list of checkable color effects to the editor overlay view; this class neither filters
 * nor reorders the list.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.effects.CheckableArEffect
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetColorEffects(
    private val binding: FragmentEditorBinding
) : (List<CheckableArEffect>) -> Unit {
    override fun invoke(it: List<CheckableArEffect>) {
        binding.editorOverlayView.setColorEffects(it)
    }
}
