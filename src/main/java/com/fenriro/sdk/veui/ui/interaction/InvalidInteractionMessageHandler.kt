/*
 * Reports an invalid interaction by showing the message as a top toast, offset by the done
 * button's height, and then marking the interaction view invalid.
 */
package com.fenriro.sdk.veui.ui.interaction

import com.fenriro.sdk.core.ui.ext.showTopToast
import com.fenriro.sdk.veui.databinding.FragmentEditorInteractionOnVideoBinding

internal class InvalidInteractionMessageHandler(
    private val fragment: InteractionOnVideoFragment,
    private val binding: FragmentEditorInteractionOnVideoBinding
) : (String) -> Unit {
    override fun invoke(message: String) {
        // If the fragment is detached, context is null and no toast appears, but the view is still
        // marked invalid.
        fragment.context?.showTopToast(message, binding.editorInteractionDoneBtn.height)
        fragment.showInteractionViewInvalid()
    }
}
