/*
 * Koin factory that builds CaptionsApiService from a named network interceptor and a URL read from
 * Koin properties.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.captions.CaptionsApiService

import okhttp3.Interceptor

import org.koin.core.parameter.ParametersHolder
import org.koin.core.qualifier.named
import org.koin.core.scope.Scope

internal object CaptionsApiServiceDefinition : (Scope, ParametersHolder) -> CaptionsApiService {
    override fun invoke(scope: Scope, params: ParametersHolder): CaptionsApiService {
        // The interceptor is looked up by the qualifier internetAvailabilityInterceptor, so an
        // unnamed Interceptor binding would not satisfy it.
        return CaptionsApiService(
            scope.get<Interceptor>(named("internetAvailabilityInterceptor")),
            // The captions service's address: the setting captionsUrl (empty unless one is named).
            scope.getKoin().getProperty("captionsUrl", ""),
        )
    }
}
