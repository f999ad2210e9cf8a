/*
 * Retrofit interface that streams a response body from any full URL.
 */
package com.fenriro.sdk.effectplayer.adapter

import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Streaming
import retrofit2.http.Url

interface ResourcesApi {

    @Streaming
    @GET
    suspend fun download(@Url url: String): ResponseBody
}
