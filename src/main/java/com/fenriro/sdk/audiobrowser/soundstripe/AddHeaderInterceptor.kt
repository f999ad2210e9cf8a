/*
 * Adds an x-authorization header to each request that passes through this OkHttp interceptor,
 * reading FenriroLicenseManager.token again on every call so that a token change affects later
 * requests.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.fenriro.sdk.core.license.FenriroLicenseManager
import okhttp3.Interceptor
import okhttp3.Response

internal class AddHeaderInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val newRequest = chain.request().newBuilder().addHeader(
            "x-authorization",
            FenriroLicenseManager.token
        ).build()
        return chain.proceed(newRequest)
    }
}
