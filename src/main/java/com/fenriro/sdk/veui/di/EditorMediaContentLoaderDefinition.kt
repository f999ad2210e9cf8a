/*
 * Koin factory function that builds an EditorMediaContentLoader; the caller's parameters are
 * ignored.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.EditorMediaContentLoader
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object EditorMediaContentLoaderDefinition : Function2<Scope, ParametersHolder, EditorMediaContentLoader> {
    override fun invoke(scope: Scope, params: ParametersHolder): EditorMediaContentLoader {
        return EditorMediaContentLoader(
            context = scope.androidContext(),
            minVideoDuration = scope.get<Long>(named("minVideoSourceDuration")),
            mediaValidationWrapper = scope.get()
        )
    }
}
