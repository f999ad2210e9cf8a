/*
 * Forwards a flag that enables (true) or disables (false) the recommended-sound controls on the
 * editor overlay view.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetRecommendedSoundsControlsEnabling(
    private val binding: FragmentEditorBinding
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        binding.editorOverlayView.changeRecommendedSoundControlsEnabling(it)
    }
}
