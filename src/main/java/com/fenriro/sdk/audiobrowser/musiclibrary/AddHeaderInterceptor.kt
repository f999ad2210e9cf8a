/*
 * Adds the configured auth header to each request passing through this interceptor, unless the
 * header name is empty.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import okhttp3.Interceptor
import okhttp3.Response

internal class AddHeaderInterceptor(private val musicLibraryConfig: MusicLibraryConfig) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        // addHeader appends, so a header of the same name already on the request would stay as
        // well.
        if (musicLibraryConfig.authHeaderName.isEmpty()) return chain.proceed(chain.request())
        return chain.proceed(
            chain.request().newBuilder()
                .addHeader(musicLibraryConfig.authHeaderName, musicLibraryConfig.authHeaderValue)
                .build()
        )
    }
}
