/*
 * Consumes a one-shot interaction-on-video event: the first time its content is taken, it opens
 * the overlay's text editor and then notifies the fragment's action callback.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.ui.Event
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.domain.InteractionOnVideoType

internal class ShowTextEditor(
    private val binding: FragmentEditorBinding,
    private val fragment: EditorFragment,
) : (Event<InteractionOnVideoType>) -> Unit {
    override fun invoke(event: Event<InteractionOnVideoType>) {
        event.getContentIfNotHandled()?.let {
            binding.editorOverlayView.onShowTextEditor()
            // If actionCallback is null, the text editor still opens and only this notification is
            // skipped.
            fragment.actionCallback?.onEditorAddInteractionOnVideo()
        }
    }
}
