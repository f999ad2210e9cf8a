/*
 * Undoes a sticker replacement by returning to the sticker view state and setting back the sticker
 * that was selected before. When none was kept, only the view state changes.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class RestoreStickerViewStateAction(
    private val viewModel: VideoEditorV2ViewModel,
    private val initialSticker: ObjectEffect.StickerEffect?
) : Function0<Unit> {

    override fun invoke() {
        viewModel.setViewState(VideoEditorV2ViewModel.ViewState.AddSticker)
        initialSticker?.also { initialSticker ->
            viewModel.effectsManager.setEffect(initialSticker)
        }
    }
}
