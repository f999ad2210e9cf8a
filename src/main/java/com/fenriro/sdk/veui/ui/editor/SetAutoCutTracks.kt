/*
 * Pushes auto-cut track states to the editor overlay view and, when the state carries an unhandled
 * scroll request, also sets the music list and scrolls it to the top.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetAutoCutTracks(
    private val binding: FragmentEditorBinding,
) : (EditorViewModel.AutoCutTrackScrollState) -> Unit {
    override fun invoke(state: EditorViewModel.AutoCutTrackScrollState) {
        // Track states are applied on every call, even when no scroll is requested.
        binding.editorOverlayView.setAutoCutTracks(state.trackStates)
        // Scroll to the top only once per scroll event
        if (state.needToScrollEvent.getContentIfNotHandled() == true) {
            binding.editorOverlayView.setMusicListAndScrollToTop(state.trackStates)
        }
    }
}
