package com.fenriro.sdk.veui.data.captions

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.MultipartBody
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Url

/**
 * The captions service: speech in an audio file to timed lines of text. No service is known to
 * this build, so [captionsUrl] is empty unless a setting names one.
 */
class CaptionsApiService(
    private val networkAvailabilityInterceptor: Interceptor,
    val captionsUrl: String = "",
) {

    val captionsApi: CaptionsApi by lazy {
        Retrofit.Builder()
            .client(
                OkHttpClient.Builder()
                    .addInterceptor(networkAvailabilityInterceptor)
                    .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                    .build()
            )
            // Placeholder base URL; every request passes its full address via @Url
            .baseUrl("http://localhost/")
            .build()
            .create(CaptionsApi::class.java)
    }

    interface CaptionsApi {
        /**
         * Answers {"captions": [{"text", "start", "end"}, ...]}, times in seconds of the audio.
         */
        @Multipart
        @POST
        suspend fun transcribe(
            @Url url: String,
            @Part("language") language: RequestBody,
            @Part audio: MultipartBody.Part
        ): ResponseBody
    }

    private companion object {
        const val TIMEOUT_SECONDS = 120L
    }
}
