/*
 * Builds an AutoCutApi lazily from an OkHttp client set up with the given interceptor, timeouts
 * and optional body logging. The first read of autoCutApi calls getRetrofit, which builds a fresh
 * client through getOkHttpClient. Later reads reuse that same proxy for the life of this service
 * instance.
 */
package com.fenriro.sdk.ve.data.autocut

import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class AutoCutApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val isLoggingEnabled: Boolean = false,
    private val connectTimeout: Long = DEFAULT_TIMEOUT,
    private val readTimeout: Long = DEFAULT_TIMEOUT,
    private val writeTimeout: Long = DEFAULT_TIMEOUT,
) {

    companion object {
        /**
         * Measured in seconds and used for connect, read and write unless the caller overrides
         * them.
         */
        private const val DEFAULT_TIMEOUT = 60L
    }

    /**
     * Default synchronized lazy, so concurrent first reads still create a single proxy.
     */
    val autoCutApi: AutoCutApi by lazy {
        getRetrofit().create(AutoCutApi::class.java)
    }

    /**
     * Created only when logging is enabled; NONE mode relies on being reached solely from
     * autoCutApi's synchronized initializer.
     */
    private val loggingInterceptor: HttpLoggingInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor().apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    private fun getRetrofit(): Retrofit {
        // Placeholder base URL; every request passes its full address via @Url
        return Retrofit.Builder()
            .client(getOkHttpClient().build())
            .baseUrl("http://localhost/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    /**
     * The availability interceptor is added first, so it runs ahead of the logger.
     */
    private fun getOkHttpClient(): OkHttpClient.Builder {
        return OkHttpClient()
            .newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .connectTimeout(connectTimeout, TimeUnit.SECONDS)
            .readTimeout(readTimeout, TimeUnit.SECONDS)
            .writeTimeout(writeTimeout, TimeUnit.SECONDS)
            .apply {
                if (isLoggingEnabled) {
                    addInterceptor(loggingInterceptor)
                }
            }
    }
}
