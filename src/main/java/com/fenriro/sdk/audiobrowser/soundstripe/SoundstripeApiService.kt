/*
 * Creates the Retrofit client for the Soundstripe proxy lazily, so nothing is built until api is
 * first read. That read creates the Retrofit instance, whose OkHttp client chains the given
 * network-availability interceptor, body-level logging and the auth-header interceptor. The client
 * also uses 60-second timeouts and a Moshi converter. The lazies use LazyThreadSafetyMode.NONE, so
 * a first access from several threads at once may run the initializers more than once.
 */
package com.fenriro.sdk.audiobrowser.soundstripe

import com.fenriro.sdk.core.ext.SdkLogger
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode

class SoundstripeApiService internal constructor(
    private val networkAvailabilityInterceptor: Interceptor,
    private val baseUrl: String = BASE_URL,
) {

    val api: SoundstripeApi by lazy(LazyThreadSafetyMode.NONE) {
        soundstripe.create(SoundstripeApi::class.java)
    }

    private val soundstripe by lazy(LazyThreadSafetyMode.NONE) {
        provideSoundstripeRetrofit()
    }

    private val logInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor { message -> SdkLogger.debug("SoundstripeApi", message) }.apply {
            level = HttpLoggingInterceptor.Level.BODY
        }
    }

    // The auth header is added as a network interceptor, so the logging interceptor never sees it
    private fun provideMusicLibraryOkHttpClientBuilder(): OkHttpClient.Builder {
        // Application interceptors run in the order they are added, so the availability check runs
        // before logging; network interceptors like AddHeaderInterceptor run after both.
        return OkHttpClient()
            .newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(logInterceptor)
            .addNetworkInterceptor(AddHeaderInterceptor())
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
    }

    private fun provideSoundstripeRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(provideMusicLibraryOkHttpClientBuilder().build())
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    companion object {
        internal const val TAG = "SoundstripeApi"
        const val BASE_URL = "https://music-proxy.example"
        /**
         * Same literal that AddHeaderInterceptor adds to each request.
         */
        internal const val AUTH_HEADER_NAME = "x-authorization"

        /**
         * Used in seconds for the connect, read and write timeouts alike.
         */
        private const val DEFAULT_TIMEOUT = 60L
    }
}
