/*
 * Koin definition that exposes the scope's EditorSessionHelper as a SessionParamsProvider, so both
 * types reach the same object whenever the helper binding itself is shared.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.core.data.session.SessionParamsProvider
import com.fenriro.sdk.veui.data.session.EditorSessionHelper
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionParamsProviderDefinition : Function2<Scope, ParametersHolder, SessionParamsProvider> {
    override fun invoke(scope: Scope, params: ParametersHolder): SessionParamsProvider {
        return scope.get<EditorSessionHelper>()
    }
}
