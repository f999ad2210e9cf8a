/*
 * Action for the end of the cancel animation: it hides the interaction view container, then closes
 * the fragment's screen.
 */
package com.fenriro.sdk.veui.ui.interaction

import android.view.View

import com.fenriro.sdk.veui.databinding.FragmentEditorInteractionOnVideoBinding

internal class CancelAnimationEndAction(
    private val binding: FragmentEditorInteractionOnVideoBinding,
    private val fragment: InteractionOnVideoFragment
) : () -> Unit {
    override fun invoke() {
        binding.editorInteractionViewContainer.visibility = View.GONE
        fragment.closeScreen()
    }
}
