package com.fenriro.sdk.veui.data.stickers

import com.squareup.moshi.JsonClass

/**
 * A GIF of the sticker service: its id, title and the images (small preview and original).
 */
@JsonClass(generateAdapter = true)
data class StickerGifDTO(
    val id: String,
    val images: Images,
    val title: String,
) {
    @JsonClass(generateAdapter = true)
    data class Images(val preview: GifData?, val original: GifData?)

    @JsonClass(generateAdapter = true)
    data class GifData(val url: String?)
}

/** One page of GIFs. */
@JsonClass(generateAdapter = true)
data class StickerResponse(
    val data: List<StickerGifDTO>,
    val pagination: StickerPaginationDTO?,
)
