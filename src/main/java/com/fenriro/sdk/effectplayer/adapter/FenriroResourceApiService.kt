/*
 * Builds a Retrofit ResourcesApi on demand, backed by an OkHttp client with the given timeouts and
 * optional body-level logging. Nothing network-related is created until resourcesApi is first
 * read. That lazy uses the default synchronized mode; the interceptor's unsynchronized lazy is
 * read only while the client is built inside it.
 */
package com.fenriro.sdk.effectplayer.adapter

import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit

class FenriroResourceApiService(
    private val isLoggingEnabled: Boolean = false,
    private val connectTimeout: Long = DEFAULT_TIMEOUT,
    private val readTimeout: Long = DEFAULT_TIMEOUT,
    private val writeTimeout: Long = DEFAULT_TIMEOUT
) {

    companion object {
        /**
         * Timeouts are applied with TimeUnit.SECONDS, so the default is 300 seconds, or five
         * minutes.
         */
        private const val DEFAULT_TIMEOUT = 300L
    }

    /**
     * Logs full request and response bodies, and is created only if logging is enabled when the
     * client is built.
     */
    private val loggingInterceptor by lazy(mode = LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    /**
     * Built once, on first access.
     */
    val resourcesApi: ResourcesApi by lazy {
        val retrofit: Retrofit = getRetrofit()
        retrofit.create(ResourcesApi::class.java)
    }

    private fun getRetrofit(): Retrofit {
        return Retrofit.Builder()
            .apply {
                // Each Retrofit instance gets its own newly built OkHttp client.
                client(getOkHttpClient().build())
                // Placeholder base url, requests pass the full url
                baseUrl("http://localhost/")
            }
            .build()
    }

    private fun getOkHttpClient(): OkHttpClient.Builder {
        return OkHttpClient().newBuilder()
            .apply {
                // Each timeout is taken in seconds, so a caller passing milliseconds would get
                // values a thousand times longer.
                connectTimeout(
                    connectTimeout,
                    TimeUnit.SECONDS
                )
                readTimeout(readTimeout, TimeUnit.SECONDS)
                writeTimeout(writeTimeout, TimeUnit.SECONDS)

                if (isLoggingEnabled) {
                    addInterceptor(loggingInterceptor)
                }
            }
    }

}
