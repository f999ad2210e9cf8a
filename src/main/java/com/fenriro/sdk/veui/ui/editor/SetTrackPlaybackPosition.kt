/*
 * Forwards a Long track playback position to the editor overlay view without conversion.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetTrackPlaybackPosition(
    private val binding: FragmentEditorBinding
) : (Long) -> Unit {
    override fun invoke(it: Long) {
        binding.editorOverlayView.setTrackPlaybackPosition(it)
    }
}
