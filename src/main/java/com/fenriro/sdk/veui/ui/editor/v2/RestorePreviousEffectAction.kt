/*
 * Undo step that sets the earlier effect back. When no earlier effect was kept, nothing happens.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.ve.effects.TimedEffect

internal class RestorePreviousEffectAction(
    private val previousEffect: TimedEffect?,
    private val viewModel: VideoEditorV2ViewModel
) : Function0<Unit> {

    override fun invoke() {
        previousEffect?.also {
            viewModel.effectsManager.setEffect(previousEffect)
        }
    }
}
