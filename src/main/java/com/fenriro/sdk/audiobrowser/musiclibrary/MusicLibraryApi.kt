/*
 * Declares the music library endpoints for Retrofit as suspending calls that each take their full
 * target URL at call time and return the raw response body for the caller to parse. Listing calls
 * post a paging body and search posts its own body. Favorite changes and the home page post with
 * no body, and downloadFile streams a file with GET.
 */
package com.fenriro.sdk.audiobrowser.musiclibrary

import okhttp3.ResponseBody
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Streaming
import retrofit2.http.Url

internal interface MusicLibraryApi {

    @POST
    suspend fun requestCollections(
        @Url collectionsUrl: String,
        @Body requestParams: PageRequestParams
    ): ResponseBody

    @POST
    suspend fun requestGenres(
        @Url genresUrl: String,
        @Body requestParams: PageRequestParams
    ): ResponseBody

    @POST
    suspend fun requestHomePage(
        @Url homeUrl: String
    ): ResponseBody

    @POST
    suspend fun requestAllTracks(
        @Url tracksUrl: String,
        @Body requestParams: PageRequestParams
    ): ResponseBody

    @POST
    suspend fun requestFavoriteTracks(
        @Url favoriteTracksUrl: String,
        @Body requestParams: PageRequestParams
    ): ResponseBody

    @POST
    suspend fun addFavoriteTrack(
        @Url addFavoriteUrl: String
    ): ResponseBody

    @POST
    suspend fun removeFavoriteTrack(
        @Url removeFavoriteUrl: String
    ): ResponseBody

    @POST
    suspend fun requestCollectionTracks(
        @Url collectionTracksUrl: String,
        @Body requestParams: PageRequestParams
    ): ResponseBody

    @POST
    suspend fun requestRecentTracks(
        @Url recentTracksUrl: String,
        @Body requestParams: PageRequestParams
    ): ResponseBody

    @POST
    suspend fun requestGenreTracks(
        @Url genreTracksUrl: String,
        @Body requestParams: PageRequestParams
    ): ResponseBody

    /**
     * Search is the only call that takes SearchRequestParams instead of PageRequestParams.
     */
    @POST
    suspend fun searchTracks(
        @Url searchTracksUrl: String,
        @Body requestParams: SearchRequestParams
    ): ResponseBody

    @GET
    @Streaming
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody
}
