/*
 * Forwards the screen's GL viewport to the editor overlay view, as a function object that takes a
 * GlViewport.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.gl.GlViewport
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetScreenViewport(
    private val binding: FragmentEditorBinding
) : (GlViewport) -> Unit {
    override fun invoke(it: GlViewport) {
        binding.editorOverlayView.setScreenViewport(it)
    }
}
