/*
 * Creates a VoiceRecorderHelper for Koin from four dependencies resolved in the calling scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.VoiceRecorderHelper

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object VoiceRecorderHelperDefinition : (Scope, ParametersHolder) -> VoiceRecorderHelper {
    /**
     * The context is looked up by type, so a Context binding must exist in the scope.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): VoiceRecorderHelper = VoiceRecorderHelper(
        context = scope.get(),
        recorder = scope.get(),
        videoPlayerHelper = scope.get(),
        effectsManager = scope.get(),
    )
}
