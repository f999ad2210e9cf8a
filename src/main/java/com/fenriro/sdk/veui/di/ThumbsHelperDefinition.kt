/*
 * Koin definition that builds a ThumbsHelper from the scope's editor config and the Android
 * context, ignoring the caller's parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.editing.ThumbsHelper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ThumbsHelperDefinition : Function2<Scope, ParametersHolder, ThumbsHelper> {
    override fun invoke(scope: Scope, params: ParametersHolder): ThumbsHelper {
        return ThumbsHelper(
            editorConfig = scope.get(),
            context = scope.androidContext()
        )
    }
}
