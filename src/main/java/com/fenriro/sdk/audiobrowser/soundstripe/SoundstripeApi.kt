package com.fenriro.sdk.audiobrowser.soundstripe

import android.net.Uri
import okhttp3.ResponseBody
import retrofit2.http.GET
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Streaming
import retrofit2.http.Url

/** The Soundstripe proxy: songs (searched or by tag), playlists, tags and the song files. */
interface SoundstripeApi {

    @GET("v1/songs")
    suspend fun getSongs(
        @Query("page[number]") pageNumber: Int,
        @Query("page[size]") pageSize: Int,
        @Query("filter[q]") query: String? = null,
        @Query("filter[tags]") tag: String? = null,
    ): SoundstripeResponse

    @GET("v1/songs/{id}")
    suspend fun getTrackById(@Path("id") id: String): SoundstripeSongResponse

    @GET("v1/playlists")
    suspend fun getPlaylists(@Query("page[size]") pageSize: Int): SoundstripePlaylistsResponse

    @GET("v1/playlists/{id}")
    suspend fun getPlaylist(@Path("id") id: String): SoundstripePlaylistSongResponse

    @GET("v1/tags")
    suspend fun getTags(@Query("filter[category]") category: String): SoundstripeTagsResponse

    @GET
    @Streaming
    suspend fun downloadFile(@Url fileUrl: String): ResponseBody
}

/** The song id a Soundstripe file address names: its last path segment, without extension. */
internal fun extractIdFromUrl(url: String): String =
    Uri.parse(url).lastPathSegment.orEmpty().substringBeforeLast('.')
