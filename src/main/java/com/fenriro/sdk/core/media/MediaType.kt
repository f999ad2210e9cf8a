package com.fenriro.sdk.core.media

/**
 * Kind of media asked for from the gallery.
 */
enum class MediaType {
    Video,
    Image,
    All
}
