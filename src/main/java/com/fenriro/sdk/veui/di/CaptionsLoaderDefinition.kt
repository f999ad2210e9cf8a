/*
 * Koin factory that binds the CaptionsLoader type to a FenriroCaptionsLoader, which gets its one
 * dependency from the scope by type.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.captions.FenriroCaptionsLoader
import com.fenriro.sdk.veui.data.captions.CaptionsLoader

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CaptionsLoaderDefinition : (Scope, ParametersHolder) -> CaptionsLoader {
    override fun invoke(scope: Scope, params: ParametersHolder): CaptionsLoader {
        return FenriroCaptionsLoader(scope.get())
    }
}
