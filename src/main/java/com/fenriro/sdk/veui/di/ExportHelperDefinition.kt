/*
 * Koin definition that assembles an ExportHelper from the Android context and eight collaborators
 * resolved from the scope, ignoring the caller's parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.ExportHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExportHelperDefinition : Function2<Scope, ParametersHolder, ExportHelper> {
    override fun invoke(scope: Scope, params: ParametersHolder): ExportHelper {
        // androidContext() works only when the Koin application was started with an Android
        // context; otherwise it throws before the helper is built.
        return ExportHelper(
            context = scope.androidContext(),
            sessionHelper = scope.get(),
            sessionProvider = scope.get(),
            draftConfig = scope.get(),
            draftManager = scope.get(),
            exportParamsHolder = scope.get(),
            mediaResolutionProvider = scope.get(),
            mediaSizeResolver = scope.get(),
            editorConfig = scope.get(),
        )
    }
}
