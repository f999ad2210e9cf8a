/*
 * Redoes a sticker replacement by switching to the sticker view state, then setting the replacing
 * sticker effect, and returns true.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class ReplaceStickerRedoAction(
    private val viewModel: VideoEditorV2ViewModel,
    private val replacedSticker: ObjectEffect.StickerEffect
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        viewModel.setViewState(
            VideoEditorV2ViewModel.ViewState.AddSticker
        )
        viewModel.effectsManager.setEffect(replacedSticker)
        return true
    }
}
