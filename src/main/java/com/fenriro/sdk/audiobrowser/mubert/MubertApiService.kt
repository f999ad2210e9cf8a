/*
 * Declares Mubert's endpoints as a Retrofit interface and builds the client for them on first use.
 * Each JSON-RPC call posts to "v2/" plus its method name, and the same name also goes in the body;
 * downloads fetch an absolute address instead.
 */
package com.fenriro.sdk.audiobrowser.mubert

import com.fenriro.sdk.core.ext.SdkLogger
import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

/** Mubert's JSON-RPC calls and the generated track files. */
interface MubertApi {
    /**
     * The body reuses the status request type, so callers must set its method to
     * REQUEST_GET_PLAY_MUSIC, because the type's default names the status call.
     */
    @POST("v2/" + REQUEST_GET_PLAY_MUSIC)
    suspend fun getPlayMusic(@Body params: TrackStatusRequestParams): GetPlayMusicResponse

    @POST("v2/" + REQUEST_RECORD_TRACK)
    suspend fun requestTracks(@Body params: RequestTrackRequestParams): RequestTrackResponse

    @POST("v2/" + REQUEST_TRACK_STATUS)
    suspend fun trackStatus(@Body params: TrackStatusRequestParams): TrackStatusResponse

    @GET
    @Streaming
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody
}

/** The Mubert client; [baseUrl] is Mubert's own unless a setting points it elsewhere. */
class MubertApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    private val baseUrl: String = BASE_URL,
) {
    /**
     * With NONE the lazy value is not synchronized, so a first access from two threads at once may
     * build two clients.
     */
    val api: MubertApi by lazy(LazyThreadSafetyMode.NONE) {
        // Requests pass the network check before the logger, which at BASIC writes only the
        // request and response lines.
        Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(networkAvailabilityInterceptor)
                    .addInterceptor(HttpLoggingInterceptor { SdkLogger.debug(TAG, it) }.setLevel(HttpLoggingInterceptor.Level.BASIC))
                    .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
                    .build()
            )
            .baseUrl(baseUrl)
            .addConverterFactory(MoshiConverterFactory.create())
            .build()
            .create(MubertApi::class.java)
    }

    companion object {
        const val BASE_URL = "https://api-b2b.mubert.example/"
        const val TAG = "MubertApi"
        /**
         * Applied in seconds to both connecting and reading.
         */
        private const val DEFAULT_TIMEOUT = 30L
    }
}
