/*
 * Builds the Retrofit client for the FeedFM content API and exposes its FeedFmApi interface. Both
 * feedFmRetrofit and api are lazy, so the HTTP client is only built on first access to api. That
 * client carries the network check interceptor, a disk cache, header-level logging and 20-second
 * timeouts. Interceptors run in the order they are added, so the network check runs before
 * anything is logged.
 */
package com.fenriro.sdk.audiobrowser.feedfm

import android.content.Context

import java.util.concurrent.TimeUnit

import com.fenriro.sdk.core.ext.SdkLogger

import okhttp3.Cache
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

class FeedFmApiService(
    private val context: Context,
    private val networkAvailabilityInterceptor: Interceptor,
    private val baseUrl: String = BASE_URL,
) {

    companion object {
        const val BASE_URL: String = "https://feedfm-content.example"

        const val TAG = "FeedFm"
        private const val DEFAULT_TIMEOUT = 20L // secs
    }

    /**
     * Built once, also when AutoCut's track lookups ask for it from several threads at a time:
     * clients built side by side would share one cache folder.
     */
    private val feedFmRetrofit: Retrofit by lazy {
        Retrofit.Builder()
            .client(buildHttpClient().build())
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
    }

    /**
     * First access here triggers the feedFmRetrofit build, including the HTTP client.
     */
    val api: FeedFmApi by lazy {
        feedFmRetrofit.create(FeedFmApi::class.java)
    }

    private fun buildHttpClient(): OkHttpClient.Builder = OkHttpClient()
        .newBuilder()
        .addInterceptor(networkAvailabilityInterceptor)
        .cache(Cache(context.cacheDir, 1024 * 1024 * 10))
        .addInterceptor(
            HttpLoggingInterceptor { message -> SdkLogger.debug(TAG, message) }
                .setLevel(HttpLoggingInterceptor.Level.HEADERS)
        )
        .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
        .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
}
