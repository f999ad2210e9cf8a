package com.fenriro.sdk.veui.data.stickers

/**
 * A GIF of the sticker service: its id, title and the images (small preview and original).
 */
data class StickerGifDTO(
    val id: String,
    val images: Images,
    val title: String,
) {
    data class Images(val preview: GifData?, val original: GifData?)

    data class GifData(val url: String?)
}

/** One page of GIFs. */
data class StickerResponse(
    val data: List<StickerGifDTO>,
    val pagination: StickerPaginationDTO?,
)
