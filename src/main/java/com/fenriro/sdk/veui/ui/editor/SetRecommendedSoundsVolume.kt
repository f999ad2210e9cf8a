/*
 * Passes advanced audio volume parameters for recommended sounds to the editor overlay view; this
 * class applies no change or check to them.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.core.data.AdvancedAudioVolumeParams
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetRecommendedSoundsVolume(
    private val binding: FragmentEditorBinding
) : (AdvancedAudioVolumeParams) -> Unit {
    override fun invoke(it: AdvancedAudioVolumeParams) {
        binding.editorOverlayView.setRecommendedSoundsVolume(it)
    }
}
