/*
 * Koin factory that builds AutoCutViewModel from the Android application plus ten dependencies
 * looked up in the scope.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.ui.autocut.AutoCutViewModel

import org.koin.android.ext.koin.androidApplication
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AutoCutViewModelDefinition : (Scope, ParametersHolder) -> AutoCutViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): AutoCutViewModel {
        // androidApplication() fails unless Koin was started with an Android context, and each
        // other argument is matched by its constructor parameter type.
        return AutoCutViewModel(
            scope.androidApplication(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
