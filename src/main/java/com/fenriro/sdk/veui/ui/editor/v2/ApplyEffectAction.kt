/*
 * Swaps an earlier effect, if one was given, for a new one and returns true.
 */
package com.fenriro.sdk.veui.ui.editor.v2

import com.fenriro.sdk.ve.effects.TimedEffect

internal class ApplyEffectAction(
    private val initialEffect: TimedEffect?,
    private val viewModel: VideoEditorV2ViewModel,
    private val appliedEffect: TimedEffect
) : Function0<Boolean> {

    override fun invoke(): Boolean {
        // Remove effect set before
        initialEffect?.also { prevEffect -> viewModel.effectsManager.removeEffect(prevEffect, true) }

        // Set effect value
        viewModel.setViewState(
            viewModel.findStateForSelectedEffect(appliedEffect)
        )
        viewModel.effectsManager.setEffect(appliedEffect)
        return true
    }
}
