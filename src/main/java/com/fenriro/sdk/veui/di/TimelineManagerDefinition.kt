/*
 * Koin definition that builds a TimelineManager from the scope's EffectsManager and editor config,
 * so it resolves only once an EffectsManager binding is available.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.TimelineManager
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TimelineManagerDefinition : Function2<Scope, ParametersHolder, TimelineManager> {
    override fun invoke(scope: Scope, params: ParametersHolder): TimelineManager {
        return TimelineManager(
            effectsManager = scope.get(),
            editorConfig = scope.get()
        )
    }
}
