package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding
import com.fenriro.sdk.veui.ui.PlayState

/**
 * Turns PlayState into the overlay's boolean playing flag using the rule below.
 */
internal class ChangePlayState(
    private val binding: FragmentEditorBinding
) : (PlayState) -> Unit {
    override fun invoke(it: PlayState) {
        // Shown as playing unless paused or the user is dragging the timeline
        binding.editorOverlayView.changePlayState(it != PlayState.PAUSED && it != PlayState.USER_TRACKING_TIMELINE)
    }
}
