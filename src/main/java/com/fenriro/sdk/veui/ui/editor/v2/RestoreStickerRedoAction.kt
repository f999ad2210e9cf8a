/*
 * Redoes adding a sticker by setting its effect again and then switching to the sticker view
 * state, the reverse of the replace redo's order, and returns true.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class RestoreStickerRedoAction(
    private val viewModel: VideoEditorV2ViewModel,
    private val sticker: ObjectEffect.StickerEffect
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        viewModel.effectsManager.setEffect(sticker)
        viewModel.setViewState(
            VideoEditorV2ViewModel.ViewState.AddSticker
        )
        return true
    }
}
