/*
 * Builds a CaptionsViewModel for Koin by pulling each of its sixteen constructor dependencies from
 * the calling scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.CaptionsViewModel

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Has the same (Scope, ParametersHolder) function shape as a Koin definition, so the object itself
 * can serve as one.
 */
internal object CaptionsViewModelDefinition : (Scope, ParametersHolder) -> CaptionsViewModel {
    /**
     * The caller's parameters are ignored, and every argument is resolved by type with no
     * qualifier, so each type needs an unqualified binding reachable from this scope or creation
     * throws.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): CaptionsViewModel = CaptionsViewModel(
        editorConfig = scope.get(),
        sessionHelper = scope.get(),
        captionsProcess = scope.get(),
        connectionManager = scope.get(),
        videoPlayerHelper = scope.get(),
        textStyles = scope.get(),
        typefaceProvider = scope.get(),
        colorProvider = scope.get(),
        textHelper = scope.get(),
        mediaResolutionProvider = scope.get(),
        mediaSizeResolver = scope.get(),
        timelineManager = scope.get(),
        confirmationDialogProvider = scope.get(),
        textRenderManager = scope.get(),
        captionsUtils = scope.get(),
        effectsManager = scope.get(),
    )
}
