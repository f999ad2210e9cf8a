/*
 * Koin definition that builds an EffectsManager, pulling every collaborator from the scope and
 * ignoring the caller's parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.EffectsManager
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EffectsManagerDefinition : Function2<Scope, ParametersHolder, EffectsManager> {
    override fun invoke(scope: Scope, params: ParametersHolder): EffectsManager {
        // Each untyped scope.get() resolves by the constructor parameter's type, so each of those
        // types needs an unqualified binding reachable from this scope.
        return EffectsManager(
            editorEffects = scope.get(),
            arEffectsHandler = scope.get(),
            context = scope.androidContext(),
            musicDataExtractor = scope.get(),
            aspectsProvider = scope.get(),
            stickerLoader = scope.get(),
            sessionHelper = scope.get(),
            objectToFileManager = scope.get()
        )
    }
}
