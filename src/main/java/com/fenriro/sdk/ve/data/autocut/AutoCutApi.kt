/*
 * Retrofit calls that take a full address per request and return raw, unparsed response bodies.
 */
package com.fenriro.sdk.ve.data.autocut

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

interface AutoCutApi {

    /**
     * Streaming leaves the body unbuffered, so the caller reads and closes it.
     */
    @GET
    @Streaming
    suspend fun getData(@Url url: String): ResponseBody

    @GET
    suspend fun getTrack(@Url url: String): ResponseBody

    @POST
    suspend fun getTracks(@Url url: String, @Body ids: SelectedTracksRequestBody): ResponseBody

}
