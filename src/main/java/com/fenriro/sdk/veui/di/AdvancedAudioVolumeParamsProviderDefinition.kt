/*
 * Koin factory that builds an AdvancedAudioVolumeParamsProvider, taking its one constructor
 * argument from the scope by type and ignoring the passed parameters.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.domain.AdvancedAudioVolumeParamsProvider

import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AdvancedAudioVolumeParamsProviderDefinition :
    (Scope, ParametersHolder) -> AdvancedAudioVolumeParamsProvider {
    override fun invoke(scope: Scope, params: ParametersHolder): AdvancedAudioVolumeParamsProvider {
        return AdvancedAudioVolumeParamsProvider(scope.get())
    }
}
