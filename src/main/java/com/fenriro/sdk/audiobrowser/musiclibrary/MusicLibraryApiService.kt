/*
 * Builds the music library client on first use and exposes the MusicLibraryApi proxy. Its OkHttp
 * stack checks network availability, logs full bodies and adds the auth header.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import com.fenriro.sdk.core.ext.SdkLogger
import java.util.concurrent.TimeUnit
import kotlin.LazyThreadSafetyMode
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

internal class MusicLibraryApiService constructor(
    private val networkAvailabilityInterceptor: Interceptor,
    val musicLibraryConfig: MusicLibraryConfig,
) {
    /**
     * NONE adds no locking, so the first access to these lazy values must not race across threads.
     */
    private val musicLibraryRetrofit by lazy(LazyThreadSafetyMode.NONE) { provideMusicLibraryRetrofit() }

    private val logInterceptor by lazy(LazyThreadSafetyMode.NONE) {
        HttpLoggingInterceptor { SdkLogger.debug(TAG, it) }
            .setLevel(HttpLoggingInterceptor.Level.BODY)
    }

    val musicLibraryApi by lazy(LazyThreadSafetyMode.NONE) {
        musicLibraryRetrofit.create(MusicLibraryApi::class.java)
    }

    private fun provideMusicLibraryOkHttpClientBuilder(): OkHttpClient.Builder {
        // Application interceptors run in the order they are added and before the network
        // interceptor, so the logged request does not show the auth header.
        return OkHttpClient().newBuilder()
            .addInterceptor(networkAvailabilityInterceptor)
            .addInterceptor(logInterceptor)
            .addNetworkInterceptor(AddHeaderInterceptor(musicLibraryConfig))
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
    }

    private fun provideMusicLibraryRetrofit(): Retrofit {
        return Retrofit.Builder()
            .client(provideMusicLibraryOkHttpClientBuilder().build())
            .baseUrl("http://localhost/")
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    companion object {

        private const val DEFAULT_TIMEOUT: Long = 60L

        const val TAG = "MusicLibraryApi"
    }
}
