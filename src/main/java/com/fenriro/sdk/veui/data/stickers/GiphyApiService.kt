package com.fenriro.sdk.veui.data.stickers

/**
 * The GIF service's sticker calls: one page of trending stickers, or of those matching a query.
 */
interface GiphyApiService {
    suspend fun trending(offset: Int, limit: Int): StickerResponse

    suspend fun search(query: String, offset: Int, limit: Int): StickerResponse
}

/** The key the GIF service is asked with. */
fun interface StickerKeyProvider {
    fun provideKey(): String
}

/** How the sticker picker pages through the GIF service. */
interface GifPickerConfigurations {
    /** Stickers asked for per page. */
    val pageSize: Int

    /** Columns of the sticker grid. */
    val columnCount: Int
}
