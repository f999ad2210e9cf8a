/*
 * Calls the sticker endpoints of a GIF service over Retrofit and returns parsed StickerResponse
 * pages. One Retrofit proxy of the private Api interface is built at construction. Each public
 * method forwards offset, limit and any query, with a key read from keyProvider on that call.
 * Paging sizes come from the small configuration class defined alongside.
 */
package com.fenriro.sdk.veui.di

import com.fenriro.sdk.veui.data.stickers.GifPickerConfigurations
import com.fenriro.sdk.veui.data.stickers.GiphyApiService
import com.fenriro.sdk.veui.data.stickers.StickerKeyProvider
import com.fenriro.sdk.veui.data.stickers.StickerResponse
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * Asks the GIF service at baseUrl for stickers, with the key of keyProvider and the given content
 * rating (none when empty).
 */
internal class GiphyApiServiceImpl(
    baseUrl: String,
    private val keyProvider: StickerKeyProvider,
    private val rating: String,
    client: OkHttpClient
) : GiphyApiService {

    private interface Api {
        @GET("v1/stickers/trending")
        suspend fun trending(
            @Query("api_key") key: String,
            @Query("offset") offset: Int,
            @Query("limit") limit: Int,
            @Query("rating") rating: String?
        ): StickerResponse

        @GET("v1/stickers/search")
        suspend fun search(
            @Query("api_key") key: String,
            @Query("q") query: String,
            @Query("offset") offset: Int,
            @Query("limit") limit: Int,
            @Query("rating") rating: String?
        ): StickerResponse
    }

    /**
     * Relative paths such as v1/stickers/trending resolve against baseUrl, which Retrofit requires
     * to end in a slash. Moshi turns the JSON body into StickerResponse.
     */
    private val api = Retrofit.Builder()
        .baseUrl(baseUrl)
        .client(client)
        .addConverterFactory(MoshiConverterFactory.create())
        .build()
        .create(Api::class.java)

    /**
     * An empty rating becomes null, and Retrofit leaves null query parameters out of the URL, so
     * no rating filter is sent.
     */
    override suspend fun trending(offset: Int, limit: Int): StickerResponse =
        api.trending(keyProvider.provideKey(), offset, limit, rating.ifEmpty { null })

    override suspend fun search(query: String, offset: Int, limit: Int): StickerResponse =
        api.search(keyProvider.provideKey(), query, offset, limit, rating.ifEmpty { null })
}

/** The GIF service key, given to the program as the Koin property giphyApiKey. */
internal class StickerKeyProviderImpl(private val key: String) : StickerKeyProvider {
    override fun provideKey(): String = key
}

internal class GifPickerConfigurationsImpl : GifPickerConfigurations {
    /**
     * 24 items over 3 columns fills 8 full rows per page.
     */
    override val pageSize: Int = 24
    override val columnCount: Int = 3
}
