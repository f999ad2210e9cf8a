/*
 * Koin definition that creates a SessionFileRepository with no dependencies, so whether it is
 * shared depends only on how this definition is registered.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.session.SessionFileRepository
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SessionFileRepositoryDefinition : Function2<Scope, ParametersHolder, SessionFileRepository> {
    override fun invoke(scope: Scope, params: ParametersHolder): SessionFileRepository {
        return SessionFileRepository()
    }
}
