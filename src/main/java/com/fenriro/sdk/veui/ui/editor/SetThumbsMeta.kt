/*
 * Forwards video thumbnail metadata from ThumbCollectorThread to the editor overlay view,
 * unchanged, as a single-argument function object.
 */
package com.fenriro.sdk.veui.ui.editor

import com.fenriro.sdk.ve.thumbs.ThumbCollectorThread
import com.fenriro.sdk.veui.databinding.FragmentEditorBinding

internal class SetThumbsMeta(
    private val binding: FragmentEditorBinding
) : (ThumbCollectorThread.ResultVideoThumbsMeta) -> Unit {
    override fun invoke(it: ThumbCollectorThread.ResultVideoThumbsMeta) {
        binding.editorOverlayView.setThumbsMeta(it)
    }
}
