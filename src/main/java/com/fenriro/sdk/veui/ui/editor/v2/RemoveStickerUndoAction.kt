/*
 * Undoes adding a sticker by removing that sticker effect and then resetting the editor's view
 * state.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.veui.domain.effects.ObjectEffect

internal class RemoveStickerUndoAction(
    private val viewModel: VideoEditorV2ViewModel,
    private val sticker: ObjectEffect.StickerEffect
) : Function0<Unit> {

    override fun invoke() {
        viewModel.effectsManager.removeEffect(sticker)
        viewModel.resetViewState()
    }
}
